/*
 * Drives one pet walk from start to finish under Robolectric. The map screen is opened from the
 * ClinicDetail drawer after signing in, and a pet is chosen from its dialog. Three GPS fixes are
 * fed in two simulated seconds apart, then the track is stopped, named and saved. The saved-track
 * list and then the path screen are each built from the intent the previous screen started,
 * because Robolectric records startActivity calls but does not launch them. The path screen is
 * checked for the same points, two markers, the name and the distance in miles.
 */
package com.velvivan.Activity;

import static com.velvivan.TestSupport.nextActivity;
import static com.velvivan.TestSupport.toast;
import static com.velvivan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.velvivan.R;
import com.velvivan.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Job 13, Map My Pet, and issue 7 fault 11. */
@RunWith(RobolectricTestRunner.class)
public class TracksTest {
    /**
     * Before each test this starts a fresh clinic service and points the app's base address at it,
     * and afterwards it stops the service, so sign-in and the pet list come from the seeded data.
     */
    @Rule
    public final TestSupport.Service service = new TestSupport.Service();

    /**
     * The cast fails with ClassCastException when the id is not a TextView, and the call throws
     * NullPointerException when the id is not on the screen.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // Also issue 7 item 11: Saved_Tracks_Path said "Sorry! unable to create maps" though its map loads.
    @Test
    public void walkIsTrackedSavedListedAndShown() {
        // The permission is granted before the activity is built, because Robolectric otherwise
        // reports it as denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // fromDrawer signs in and taps the "Map My Pet" drawer item; setup() then runs create,
        // start and resume on the screen that intent names.
        MapMy_Pet map = Robolectric.buildActivity(MapMy_Pet.class, TestSupport.fromDrawer("Map My Pet")).setup().get();
        // From the drawer the screen asks for the pet.
        Dialog pets = waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.selectfont_list) != null ? ShadowDialog.getLatestDialog() : null);
        ((ListView) pets.findViewById(R.id.selectfont_list)).performItemClick(null, 0, 0);
        // Tapping the first row of the pet list must put that pet's name, Bella, into the screen's
        // header.
        assertEquals("Bella", text(map, R.id.map_pet_name));

        map.findViewById(R.id.start_track).performClick();
        // Each step is 0.001 degrees of latitude, about 111 m, so the walk covers about 222 m in
        // total.
        List<LatLng> walk = Arrays.asList(new LatLng(44.0, -72.0), new LatLng(44.001, -72.0), new LatLng(44.002, -72.0));
        for (LatLng point : walk) {
            // The screen asks for fixes at least a second apart.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            // Both times are read after the clock is advanced, so each fix is stamped 2 s after
            // the one before it.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(point.latitude);
            fix.setLongitude(point.longitude);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            // This delivers the fix to the listeners that the screen registered with the shadowed
            // LocationManager.
            shadowOf(map.getSystemService(LocationManager.class)).simulateLocation(fix);
        }
        // The distance is polled while the main looper idles, for up to 15 s. Two steps of about
        // 111 m make about 222 m, or 0.138 miles, which the screen shows rounded as 0.14.
        TestSupport.waitUntil(() -> text(map, R.id.value_dis).equals("0.14"));
        // The clock was advanced by 2 s before each of the three fixes, which adds up to 6 s after
        // the start tap.
        assertEquals("00:00:06", text(map, R.id.value_time));

        map.findViewById(R.id.stop_track).performClick();
        // The dialog's custom view must itself be the EditText for the cast on the next line to
        // work.
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Morning walk");
        // The earlier toasts are cleared, so toast() waits for the one that the save raises.
        ShadowToast.reset();
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Track saved", toast());

        map.findViewById(R.id.saved_tracks).performClick();
        // nextActivity waits until the map screen has recorded the intent for the saved-track
        // list.
        Saved_Tracks saved = Robolectric.buildActivity(Saved_Tracks.class, nextActivity(map)).setup().get();
        ListView list = saved.findViewById(R.id.saved_track_list);
        assertEquals(1, list.getCount());
        // The row is built through the adapter with no view to recycle, so its track_name text can
        // be read without a layout pass.
        assertEquals("Morning walk", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.track_name)).getText().toString());
        list.performItemClick(null, 0, 0);

        // Toasts are cleared here so that the check at the end covers only what the path screen
        // shows.
        ShadowToast.reset();
        Saved_Tracks_Path path = Robolectric.buildActivity(Saved_Tracks_Path.class, nextActivity(saved)).setup().get();
        AtomicReference<GoogleMap> shown = new AtomicReference<>();
        ((MapFragment) path.getFragmentManager().findFragmentById(R.id.map_view)).getMapAsync(shown::set);
        // LatLng compares by value, so the polyline must hold the three fixes in the order they
        // were walked.
        assertEquals(walk, waitFor(shown::get).getPolylines().get(0).getPoints());
        assertEquals(2, shown.get().getMarkers().size());
        assertEquals("Morning walk", text(path, R.id.tv_heading));
        assertEquals("0.14", text(path, R.id.value_dis));
        // The unit label must read miles, to match the 0.14 computed from about 222 m.
        assertEquals("miles", text(path, R.id.distnc_1));
        assertFalse(ShadowToast.showedToast("Sorry! unable to create maps"));
    }
}

/*
 * Drives ClinicDetail, and the screens it opens, against the test service of TestSupport.Service.
 * The tests check the clinic texts and hours, the gallery, where each drawer item leads, the web
 * links, map directions, beacon welcome notices, the order of permission requests and the relaunch
 * after a call. Most tests open the screen through TestSupport.clinic(). withDocument instead
 * signs in, edits the stored clinic document and opens the screen on the edited one. Geocoder
 * answers through KnownAddresses, beacons come and go through BluetoothRadio, and notices, started
 * screens and permission requests are read from Robolectric shadows.
 */
package com.velvivan.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.valtenor.sdk.BCBeacon;
import com.valtenor.sdk.BCSite;
import com.valtenor.sdk.BluetoothRadio;
import com.velvivan.R;
import com.velvivan.TestSupport;
import com.velvivan.Utilities.GeneralValues;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * KnownAddresses replaces the Geocoder for every test here, so address lookups give fixed answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClinicDetailTest.KnownAddresses.class)
public class ClinicDetailTest {
    /**
     * The only address KnownAddresses resolves. The directions test expects it in the "address"
     * extra of the first location.
     */
    static final String CLINIC_ADDRESS = "1200 Maple Creek Road, Springfield, IL 62704";
    /**
     * The app token a beacon site must carry for visit() to see a welcome notice. Another token
     * gets none.
     */
    static final String CLINIC_TOKEN = "mc-7f3a9c2e51d84b06";

    /** The platform Geocoder as it answers for the clinic's first location (Robolectric's answers nothing). */
    @Implements(Geocoder.class)
    public static class KnownAddresses {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Any other name gets an empty list, which the directions test relies on for its
            // "Address not found" toast. For this name one address comes back, with the
            // coordinates the map marker must match.
            if (!name.equals(CLINIC_ADDRESS)) return Collections.emptyList();
            Address found = new Address(Locale.US);
            found.setLatitude(39.7817);
            found.setLongitude(-89.6501);
            return Collections.singletonList(found);
        }
    }

    @Rule
    public final TestSupport.Service service = new TestSupport.Service();

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Searches the view tree of the screen's own window. FIND_VIEWS_WITH_TEXT matches any view
     * whose text contains the given text, ignoring case.
     */
    private static boolean shows(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /**
     * The edit to make to the clinic document. It may throw, so lambdas can call the throwing
     * JSONObject methods.
     */
    interface Change {
        void apply(JSONObject doc) throws JSONException;
    }

    /** Signs in, makes the change to the clinic document as the service sent it, and opens ClinicDetail on the changed one. */
    private static ClinicDetail withDocument(Change change) throws JSONException {
        // Signing in first is what stores "JsonData", so the edit below starts from the service's
        // real document.
        Intent next = TestSupport.signIn(TestSupport.OWNER, TestSupport.OWNER_PASSWORD);
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences spf = app.getSharedPreferences(app.getString(R.string.shared_Prefrence_Key), 0);
        JSONObject doc = new JSONObject(spf.getString("JsonData", ""));
        change.apply(doc);
        // commit writes at once, so the screen built on the next line reads the edited document.
        spf.edit().putString("JsonData", doc.toString()).commit();
        return Robolectric.buildActivity(ClinicDetail.class, next).setup().get();
    }

    /**
     * The resource the arrow's current drawable was made from, as Robolectric recorded it, so it
     * can be compared with mipmap ids.
     */
    private static int arrow(ClinicDetail a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsClinicTextsHoursGalleryAndEmergencyNotice() {
        ClinicDetail a = TestSupport.clinic();
        assertEquals("Maple Creek Veterinary Clinic", text(a, R.id.tv_heading));
        assertEquals("Welcome to Maple Creek Veterinary Clinic", text(a, R.id.description_title));
        assertTrue(text(a, R.id.description).startsWith("Maple Creek Veterinary Clinic has cared for"));
        assertEquals("Maple Creek Veterinary Clinic\n1200 Maple Creek Road\nSpringfield, IL 62704", text(a, R.id.address));
        assertEquals("Monday 8:00 AM 6:00 PM", text(a, R.id.day1) + " " + text(a, R.id.open1) + " " + text(a, R.id.close1));
        assertEquals("Saturday By Appointment", text(a, R.id.day6) + " " + text(a, R.id.closed6));
        // Saturday's hours row is hidden and its closed text is shown instead.
        assertEquals(View.GONE, a.findViewById(R.id.lay_6).getVisibility());
        assertEquals("Sunday Closed", text(a, R.id.day7) + " " + text(a, R.id.closed7));

        assertEquals(3, ((Gallery) a.findViewById(R.id.gallery)).getCount());
        // Waits until the selected gallery image has been fetched and shown as a bitmap.
        TestSupport.waitUntil(() -> ((ImageView) a.findViewById(R.id.selected_imageview)).getDrawable() instanceof BitmapDrawable);

        // issue 10 item 4: Emergency opened the shut side drawer behind its notice.
        assertEquals("After hours, call our emergency line at (555) 010-2999. For life-threatening emergencies go to "
                + "Riverside Animal Emergency, 45 River Street, Springfield.", TestSupport.emergency(a));
    }

    @Test
    public void galleryArrowsWithTwoImages() throws Exception {
        // the clinic document as the service sent it, less its third gallery image
        ClinicDetail a = withDocument(doc -> doc.getJSONObject("clinicFiles").getJSONArray("details").remove(2));
        assertEquals(2, ((Gallery) a.findViewById(R.id.gallery)).getCount());

        // With two images one step right reaches the last one: the right arrow turns disabled and
        // the left enabled. One step back reverses both. idle runs the work posted to the main
        // thread, which the arrows' update needs before they are read.
        a.findViewById(R.id.right_arrow_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.arrow_left_enabled, arrow(a, R.id.left_arrow_imageview));
        assertEquals(R.mipmap.arrow_right_disabled, arrow(a, R.id.right_arrow_imageview));
        a.findViewById(R.id.left_arrow_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.arrow_left_disabled, arrow(a, R.id.left_arrow_imageview));
        assertEquals(R.mipmap.arrow_right_enabled, arrow(a, R.id.right_arrow_imageview));
    }

    // issue 15 item 9: a clinic document without the beacon keys ended the parse there, and the screen crashed on its menu.
    @Test
    public void clinicWithoutBeaconsShowsItsScreenAndMenu() throws Exception {
        // Removes all three beacon keys. The screen must still fill its heading and its last hours
        // row, and show all 13 drawer items.
        ClinicDetail a = withDocument(doc -> {
            JSONObject detail = doc.getJSONObject("clinicDetail");
            detail.remove("ibeacon_message");
            detail.remove("ibeacon_android_token");
            detail.remove("ibeacon_setting");
        });
        assertEquals("Maple Creek Veterinary Clinic", text(a, R.id.tv_heading));
        assertEquals("Sunday Closed", text(a, R.id.day7) + " " + text(a, R.id.closed7));
        assertEquals(13, ((ListView) a.findViewById(R.id.menu_list)).getCount());
    }

    @Test
    public void drawerOpensEachScreen() {
        Map<String, String> expected = new LinkedHashMap<>();
        // A null value means choosing the item starts no screen. Map equality ignores order, so
        // only the pairs count. Coupons and Promotions both open Coupons.
        expected.put("Clinic Information", null);
        expected.put("Appointments", Appointment_Listing.class.getName());
        expected.put("Refill Request", Food_Refill.class.getName());
        expected.put("My Pet Profile(s)", PetListing.class.getName());
        expected.put("My Pet Journal(s)", MyPet_Journal_Listing.class.getName());
        expected.put("Map My Pet", MapMy_Pet.class.getName());
        expected.put("Pet Photo Booth", PetPics_Editing.class.getName());
        expected.put("My Profile", User_Profile.class.getName());
        expected.put("Pets & Travel", WebView_Links.class.getName());
        expected.put("Coupons", Coupons.class.getName());
        expected.put("Promotions", Coupons.class.getName());
        expected.put("Loyalty Cards", LoyaltyPointsActivity.class.getName());
        expected.put("Web_Blog", OurWebsiteActivity.class.getName());
        ClinicDetail a = TestSupport.clinic();
        ListView menu = (ListView) a.findViewById(R.id.menu_list);
        Map<String, String> opened = new LinkedHashMap<>();
        for (int i = 0; i < menu.getCount(); i++) {
            menu.performItemClick(null, i, i);
            // Each read takes the started intent off the queue, so the next item sees only its own
            // start.
            Intent next = shadowOf(a).getNextStartedActivity();
            opened.put((String) menu.getItemAtPosition(i), next == null ? null : next.getComponent().getClassName());
        }
        assertEquals(expected, opened);
    }

    @Test
    public void webPagesLoadTheClinicLinks() {
        ClinicDetail a = TestSupport.clinic();
        ListView menu = (ListView) a.findViewById(R.id.menu_list);
        // The position is looked up by title in the drawer list the screen filled, so the test
        // does not depend on item order.
        int travelItem = GeneralValues.DrawerItems.indexOf("Pets & Travel");
        menu.performItemClick(null, travelItem, travelItem);
        WebView_Links travel = Robolectric.buildActivity(WebView_Links.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Pets & Travel", text(travel, R.id.tv_heading));
        // Each page address is BASE_URL followed by the page path, for example BASE_URL +
        // "pages/travel".
        assertEquals(GeneralValues.BASE_URL + "pages/travel", shadowOf((WebView) travel.findViewById(R.id.webView)).getLastLoadedUrl());
        TestSupport.emergency(travel);

        // The portal opens from a button on the clinic screen, not from the drawer.
        a.findViewById(R.id.petsPortal).performClick();
        WebView_Links portal = Robolectric.buildActivity(WebView_Links.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Pet Portal", text(portal, R.id.tv_heading));
        assertEquals(GeneralValues.BASE_URL + "pages/portal", shadowOf((WebView) portal.findViewById(R.id.webView)).getLastLoadedUrl());

        int blogItem = GeneralValues.DrawerItems.indexOf("Web_Blog");
        menu.performItemClick(null, blogItem, blogItem);
        OurWebsiteActivity blog = Robolectric.buildActivity(OurWebsiteActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Blog", text(blog, R.id.tv_heading));
        assertEquals(GeneralValues.BASE_URL + "pages/blog", shadowOf((WebView) blog.findViewById(R.id.webView)).getLastLoadedUrl());
        TestSupport.emergency(blog);
    }

    @Test
    public void directionsShowTheClinicOnTheMap() {
        ClinicDetail a = TestSupport.clinic();
        a.findViewById(R.id.map).performClick();
        // The dialog lists the clinic's locations. Item 0 is CLINIC_ADDRESS, which the next screen
        // receives as its "address" extra.
        ListView locations = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.selectfont_list);
        locations.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CLINIC_ADDRESS, next.getStringExtra("address"));

        DirectionToClinic directions = Robolectric.buildActivity(DirectionToClinic.class, next).setup().get();
        // The map arrives in a callback, so a one-element array holds it for the wait below.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) directions.getFragmentManager().findFragmentById(R.id.map_view)).getMapAsync(m -> map[0] = m);
        TestSupport.waitUntil(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        LatLng marker = map[0].getMarkers().get(0).getPosition();
        assertEquals(39.7817, marker.latitude, 1e-6);
        assertEquals(-89.6501, marker.longitude, 1e-6);
        // The camera is centred on the marker the screen placed at the resolved coordinates.
        assertEquals(marker, map[0].getCameraPosition().target);

        a.findViewById(R.id.map).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.selectfont_list)).performItemClick(null, 1, 1);
        Robolectric.buildActivity(DirectionToClinic.class, shadowOf(a).getNextStartedActivity()).setup();
        TestSupport.waitUntil(() -> "Address not found: 88 Westfield Avenue, Springfield, IL 62711".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Walks into the beacon site of the account with the app token and out again; true if the welcome notice was posted. */
    private static boolean visit(String appToken, NotificationManager notices) {
        // Clears earlier notices first, so only this visit's notices are counted.
        notices.cancelAll();
        BCSite site = new BCSite("maple-creek-site", "Maple Creek");
        site.setAppToken(appToken);
        BCBeacon door = new BCBeacon("clinic-door", site, BCBeacon.BCProximity.BC_PROXIMITY_IMMEDIATE);
        BluetoothRadio.beaconInRange(door);
        // Runs the main-thread work the beacon event posted before the next step and before
        // notices are read.
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothRadio.beaconOutOfRange(door);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(notices).getAllNotifications();
        if (!posted.isEmpty()) {
            assertEquals("Welcome to Maple Creek Veterinary Clinic! Please check in at the front desk.",
                    posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        return !posted.isEmpty();
    }

    /** Moves the time of the last welcome notice to the given number of minutes ago. */
    private static void lastNoticeAgo(Context screen, long minutes) {
        // The time is stored in milliseconds; 80 minutes gives now minus 4,800,000.
        screen.getSharedPreferences(screen.getString(R.string.shared_Prefrence_Key), 0).edit()
                .putLong("lastNoticeTime", System.currentTimeMillis() - minutes * 60000).commit();
    }

    // issue 10 items 3 and 8: the "2 hr" interval was compared with hours of the day; any account's site greeted.
    @Test
    public void welcomeNoticeOnEnteringTheClinicsSiteAtMostOnceInTwoHours() {
        ClinicDetail a = TestSupport.clinic();
        NotificationManager notices = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // A site of another account posts nothing. The clinic's site posts. With the last notice
        // moved to 80 minutes ago, which is still within two hours, nothing is posted. At 24 hours
        // ago the notice is posted again.
        assertFalse(visit("another-business-token", notices));
        assertTrue(visit(CLINIC_TOKEN, notices));
        lastNoticeAgo(a, 80);
        assertFalse(visit(CLINIC_TOKEN, notices));
        lastNoticeAgo(a, 24 * 60);
        assertTrue(visit(CLINIC_TOKEN, notices));
    }

    @Test
    public void asksForLocationWhereRangingStartsThenStorageAndTakesBothPermissionsGranted() {
        ClinicDetail a = TestSupport.clinic();
        // Location is asked first, at index 0 of the request.
        String[] location = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, location[0]);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, location, granted);
        assertTrue(shows(a, "Done With Permission"));
        // issue 10 item 5: storage, which every photo path writes to, was never asked; now it is, once location has its answer.
        String[] storage = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage[1]);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, storage, denied);
        assertTrue(shows(a, "Storage Access Denied"));
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A new screen where location is already granted goes straight to the storage request.
        ClinicDetail located = Robolectric.buildActivity(ClinicDetail.class, a.getIntent()).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(located).getLastRequestedPermission().requestedPermissions[1]);

        // The call button asks for CALL_PHONE, and granting it shows "Call Access Allowed".
        a.findViewById(R.id.call_us).performClick();
        String[] call = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CALL_PHONE, call[0]);
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, call, granted);
        assertTrue(shows(a, "Call Access Allowed"));
    }

    // issue 15 item 15: the call listener of a screen created again (a rotation) stayed registered and relaunched the app too.
    @Test
    public void aCallsEndRelaunchesTheAppOnlyFromTheLiveScreen() {
        ActivityController<ClinicDetail> screen = Robolectric.buildActivity(ClinicDetail.class, TestSupport.signIn(TestSupport.OWNER, TestSupport.OWNER_PASSWORD)).setup();
        ClinicDetail gone = screen.get();
        // recreate destroys the first screen and builds a second one, as a rotation does.
        ClinicDetail live = screen.recreate().get();
        // Takes every start queued so far off the queue, so only starts caused by the call are
        // counted below.
        while (shadowOf(live).getNextStartedActivity() != null) {
        }
        assertTrue(gone.isDestroyed());
        TelephonyManager phone = (TelephonyManager) live.getSystemService(Context.TELEPHONY_SERVICE);
        // Off-hook followed by idle is a call's end. Exactly one SplashScreen start shows that
        // only the live screen reacted.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        List<Intent> relaunches = new ArrayList<>();
        for (Intent i; (i = shadowOf(live).getNextStartedActivity()) != null; ) {
            relaunches.add(i);
        }
        assertEquals(1, relaunches.size());
        assertEquals(SplashScreen.class.getName(), relaunches.get(0).getComponent().getClassName());
    }
}

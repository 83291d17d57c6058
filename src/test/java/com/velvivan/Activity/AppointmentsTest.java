package com.velvivan.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Jobs 8 to 10 (book, list and cancel appointments; refill requests), issue 7 faults 6 (Food_Refill) and 10, and issue 18. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {
    @Rule
    public final TestSupport.Service service = new TestSupport.Service();

    @Test
    public void appointmentBookedListedAndCancelled() {
        Appointment_Listing listing = listed(Robolectric.buildActivity(Appointment_Listing.class, TestSupport.fromDrawer("Appointments")).setup().get());
        assertEquals("[Wellness Exam Bella 10:30 AM]", rows(listing).toString());
        TestSupport.emergency(listing);
        listing.findViewById(R.id.request_appointment).performClick();
        BookAppointment book = loaded(Robolectric.buildActivity(BookAppointment.class, TestSupport.nextActivity(listing)).setup().get());
        book.findViewById(R.id.book_appointment).performClick();
        assertEquals(book.getString(R.string.fillMandatory), ((TextView) book.findViewById(R.id.appointment_select_type)).getError().toString());

        choose(book, R.id.appointment_select_type, 1);
        book.findViewById(R.id.request_date).performClick();
        ok();
        book.findViewById(R.id.request_time).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 5);
        ok();
        choose(book, R.id.appointment_select_pet, 1);
        book.findViewById(R.id.book_appointment).performClick();
        listing = listed(Robolectric.buildActivity(Appointment_Listing.class, TestSupport.nextActivity(book)).setup().get());
        assertTrue(ShadowToast.showedToast("Your appointment request has been sent."));
        assertEquals("[Wellness Exam Bella 10:30 AM, Vaccination Milo 2:05 PM]", rows(listing).toString());

        // issue 18 find 6: two quick taps on delete; the second task read its row by index after the first removed one.
        ShadowToast.reset();
        row(listing, 0).findViewById(R.id.delete_appointment).performClick();
        row(listing, 1).findViewById(R.id.delete_appointment).performClick();
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.showedToast("Appointment cancelled successfully."));
        assertEquals("[]", rows(listing).toString());
        Appointment_Listing relisted = listed(Robolectric.buildActivity(Appointment_Listing.class).setup().get());
        assertEquals("[]", rows(relisted).toString());
    }

    // issue 18 finds 17 and 21: a rejected booking (no view holding focus) and one with no answer were not told.
    @Test
    public void bookingNotSentIsTold() {
        TestSupport.clinic();
        BookAppointment book = loaded(Robolectric.buildActivity(BookAppointment.class).setup().get());
        choose(book, R.id.appointment_select_type, 1);
        book.findViewById(R.id.request_date).performClick();
        ok();
        book.findViewById(R.id.request_time).performClick();
        ok();
        choose(book, R.id.appointment_select_pet, 0);
        book.getSharedPreferences(book.getString(R.string.shared_Prefrence_Key), 0).edit().putString("Token", "stale").commit();
        book.findViewById(R.id.book_appointment).performClick();
        assertEquals("Your session has expired. Please sign in again.", TestSupport.toast());
        service.server.stop();
        book.findViewById(R.id.book_appointment).performClick();
        assertEquals(book.getString(R.string.noAnswer), TestSupport.toast());
    }

    @Test
    public void refillRequestSent() {
        Food_Refill refill = refillForm();
        refill.findViewById(R.id.book_appointment).performClick();
        assertSent(refill);
    }

    // issue 7 item 6: after a cancelled capture the request named a file never written and was not sent.
    @Test
    public void refillSentAfterCameraCancelled() {
        Food_Refill refill = refillForm();
        // From Android 11 the platform hands a file Uri of an app targeting 23 to the media provider,
        // which the host lacks; the camera gets the Uri as the app gives it, as on earlier releases.
        refill.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        refill.findViewById(R.id.refil_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_Photo).performClick();
        shadowOf(refill).receiveResult(shadowOf(refill).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        refill.findViewById(R.id.book_appointment).performClick();
        assertSent(refill);
    }

    // issue 18 finds 23 and 27: taking a photo with no picture folder crashed; a request with no answer was not told.
    @Test
    public void refillProblemsAreTold() throws Exception {
        Food_Refill refill = refillForm();
        // The folder cannot be made (a dangling link holds its name), as when storage may not be written.
        Files.createSymbolicLink(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toPath().resolve("In_Touch"), Paths.get("gone"));
        refill.findViewById(R.id.refil_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_Photo).performClick();
        assertEquals("Sorry! Failed to capture image", TestSupport.toast());
        assertNull(shadowOf(refill).getNextStartedActivity());
        service.server.stop();
        refill.findViewById(R.id.book_appointment).performClick();
        assertEquals(refill.getString(R.string.noAnswer), TestSupport.toast());
    }

    // issue 7 item 10: status "0" (an unknown session) showed a fixed text in place of the service's message.
    @Test
    public void refillWithStaleSessionShowsServiceMessage() {
        Intent intent = TestSupport.fromDrawer("Refill Request");
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.shared_Prefrence_Key), 0).edit().putString("Token", "stale").commit();
        Robolectric.buildActivity(Food_Refill.class, intent).setup();
        AlertDialog warning = TestSupport.dialog();
        assertEquals("Your session has expired. Please sign in again.", shadowOf(warning).getMessage().toString());
    }

    /** The refill form opened from the drawer, with a refill type, today's date and Bella chosen. */
    private static Food_Refill refillForm() {
        Food_Refill refill = loaded(Robolectric.buildActivity(Food_Refill.class, TestSupport.fromDrawer("Refill Request")).setup().get());
        choose(refill, R.id.appointment_select_type, 0);
        refill.findViewById(R.id.request_date).performClick();
        ok();
        choose(refill, R.id.appointment_select_pet, 0);
        return refill;
    }

    private static void assertSent(Food_Refill refill) {
        assertEquals(ClinicDetail.class.getName(), TestSupport.nextActivity(refill).getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("Your refill request has been sent."));
    }

    /** Waits for the owner's details and pets from the service. */
    private static <T extends Activity> T loaded(T form) {
        TestSupport.waitUntil(() -> ((TextView) form.findViewById(R.id.request_email)).length() > 0);
        return form;
    }

    /** Presses OK on the picker showing. */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(Activity form, int field, int item) {
        form.findViewById(field).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static Appointment_Listing listed(Appointment_Listing listing) {
        TestSupport.waitUntil(() -> listing.appointment_list.getAdapter() != null);
        return listing;
    }

    private static View row(Appointment_Listing listing, int position) {
        return listing.appointment_list.getAdapter().getView(position, null, listing.appointment_list);
    }

    /** Each row as shown: type, pet and time. */
    private static List<String> rows(Appointment_Listing listing) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listing.appointment_list.getAdapter().getCount(); i++) {
            View row = row(listing, i);
            rows.add(((TextView) row.findViewById(R.id.type)).getText() + " " + ((TextView) row.findViewById(R.id.pet_name)).getText()
                    + " " + ((TextView) row.findViewById(R.id.appoint_time)).getText());
        }
        return rows;
    }
}

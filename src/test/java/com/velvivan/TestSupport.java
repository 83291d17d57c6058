package com.velvivan;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.velvivan.Utilities.GeneralValues;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvivan.Activity.ClinicDetail;
import com.velvivan.Activity.Sign_In;
import com.velvivan.Activity.SplashScreen;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import clinic.ClinicServer;

/** Shared steps of the app's tests: the clinic service stand-in on a free port, and waiting for background work. */
public final class TestSupport {

    public static final String OWNER = "owner@maplecreek.test";
    public static final String OWNER_PASSWORD = "password1";

    private TestSupport() {
    }

    /** Starts a fresh clinic service from its seed file and points the app at it. */
    public static ClinicServer startService() throws Exception {
        ClinicServer server = ClinicServer.start(0);
        GeneralValues.setBaseUrl("http://localhost:" + server.getPort() + "/");
        return server;
    }

    /** Runs the main looper until the condition holds, while AsyncTasks work on their own threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the value to be non-null and returns it. */
    public static <T> T waitFor(Supplier<T> value) {
        Object[] box = new Object[1];
        waitUntil(() -> (box[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T result = (T) box[0];
        return result;
    }

    /** The next screen the activity started. */
    public static Intent nextActivity(Activity activity) {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** Waits for a dialog other than the progress dialog (itself an AlertDialog) and returns it. */
    public static AlertDialog dialog() {
        return waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog ? null : ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Waits for a toast and returns its text; the next call waits for a newer one. */
    public static String toast() {
        String text = waitFor(ShadowToast::getTextOfLatestToast);
        ShadowToast.reset();
        return text;
    }

    /** Starts the app at its launcher screen and signs in; returns the intent of the screen Sign_In opens. */
    public static Intent signIn(String email, String password) {
        Intent toSignIn = nextActivity(Robolectric.buildActivity(SplashScreen.class).setup().get());
        Sign_In signIn = Robolectric.buildActivity(Sign_In.class, toSignIn).setup().get();
        ((EditText) signIn.findViewById(R.id.et_signin_email)).setText(email);
        ((EditText) signIn.findViewById(R.id.et_signin_password)).setText(password);
        signIn.findViewById(R.id.sign_in).performClick();
        return nextActivity(signIn);
    }

    /** ClinicDetail as sign-in opens it for the seeded owner, past the location permission request and the Bluetooth toast it starts with. */
    public static ClinicDetail clinic() {
        ClinicDetail clinic = Robolectric.buildActivity(ClinicDetail.class, signIn(OWNER, OWNER_PASSWORD)).setup().get();
        while (shadowOf(clinic).getNextStartedActivity() != null) {
        }
        ShadowToast.reset();
        return clinic;
    }

    /** Signs the seeded owner in and taps the drawer item on ClinicDetail; returns the intent it starts. */
    public static Intent fromDrawer(String item) {
        ClinicDetail clinic = clinic();
        ((ListView) clinic.findViewById(R.id.menu_list)).performItemClick(null, GeneralValues.DrawerItems.indexOf(item), 0);
        return nextActivity(clinic);
    }

    /** Taps Emergency under the screen's header and OK on the notice; the shut drawer stays shut. Returns the notice's text. */
    public static String emergency(Activity screen) {
        screen.findViewById(R.id.emergency_icon).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        String text = ((TextView) notice.findViewById(R.id.emergency_text)).getText().toString();
        assertFalse(screen.findViewById(R.id.menu_list).isShown());
        notice.findViewById(R.id.emergencyOk).performClick();
        assertFalse(notice.isShowing());
        assertFalse(screen.findViewById(R.id.menu_list).isShown());
        return text;
    }

    /** A fresh clinic service for each test, with the app pointed at it. */
    public static class Service extends ExternalResource {
        public ClinicServer server;

        @Override
        protected void before() throws Exception {
            server = startService();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }
}

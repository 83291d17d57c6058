package com.velvivan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velvivan.Utilities.GeneralValues;

import android.widget.EditText;

import com.velvivan.Activity.Sign_In;
import com.velvivan.Activity.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    /** Waits for a toast and returns its text. */
    public static String toast() {
        return waitFor(ShadowToast::getTextOfLatestToast);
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

    /** Signs in the seeded owner with two pets and opens the screen given, as the app does after sign-in. */
    public static <T extends Activity> T openSignedIn(Class<T> screen, Intent intent) {
        signIn(OWNER, OWNER_PASSWORD);
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }
}

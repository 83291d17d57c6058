/*
 * Runs the app's start, sign-in, account, password-reset, push-notice, registration and crash
 * paths end to end against the local service started by the TestSupport.Service rule. Each step
 * takes the next activity or service Robolectric recorded as started and builds it from that
 * intent, so the screens follow one another as they would on a device. Several tests stop the
 * service midway to check that the user is told when it does not answer, and one starts a new one
 * afterwards. Shared preferences carry state between steps: the clinic data saved at start, the
 * user name saved at sign-in and the flag set by registration.
 */
package com.velvivan.Activity;

import static com.velvivan.TestSupport.OWNER;
import static com.velvivan.TestSupport.OWNER_PASSWORD;
import static com.velvivan.TestSupport.nextActivity;
import static com.velvivan.TestSupport.toast;
import static com.velvivan.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.preference.PreferenceManager;

import com.velvivan.R;
import com.velvivan.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-4 and 20-22: start, sign in, a new account's pets, password reset, push notices, registration, crash restart. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountsTest {
    /**
     * An account the service knows that has no pets, so signing in leads to Signup_addpet instead
     * of ClinicDetail.
     */
    private static final String NEW_OWNER = "newowner@maplecreek.test";
    @Rule
    public final TestSupport.Service service = new TestSupport.Service();
    /**
     * The application whose preferences, system services and started services the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The launcher screen, then the Sign_In screen it opens. */
    private static Sign_In signInScreen() {
        // SplashScreen runs first because it loads the clinic data and starts the next screen;
        // Sign_In is built from the intent it started.
        return Robolectric.buildActivity(Sign_In.class, nextActivity(Robolectric.buildActivity(SplashScreen.class).setup().get())).setup().get();
    }

    /**
     * Fills both fields and taps sign in, returning the same screen so the test can go on with it.
     */
    private static Sign_In submit(Sign_In s, String email, String password) {
        s.email.setText(email);
        s.password.setText(password);
        s.sign_in.performClick();
        return s;
    }

    /**
     * Names the class an activity or service intent targets, for comparing with class names.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void startLoadsClinicThenSignInOrSaysServiceIsDown() throws Exception {
        Sign_In s = signInScreen();
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) s.sign_in.getBackground()).getColor());
        // The clinic's name inside the JsonData entry of the preferences file named by
        // shared_Prefrence_Key shows that the splash screen's load succeeded.
        assertTrue(s.getSharedPreferences(s.getString(R.string.shared_Prefrence_Key), 0).getString("JsonData", "").contains("Maple Creek Veterinary Clinic"));

        // With the service stopped, the splash screen must stay open showing a message rather than
        // move on or finish.
        service.server.stop();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil(() -> splash.tv_splash_message.getText().length() > 0);
        assertTrue(splash.tv_splash_message.getText().toString().startsWith("Unable to reach the clinic"));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // Puts a newly started service back into the rule's field, as the stopped one no longer
        // answers.
        service.server = TestSupport.startService();
    }

    @Test
    public void signInOpensClinicDetailAndStartOpensItAfterwards() {
        Intent next = TestSupport.signIn(OWNER, OWNER_PASSWORD);
        assertEquals(ClinicDetail.class.getName(), screen(next));
        assertEquals("Jordan Ellis", PreferenceManager.getDefaultSharedPreferences(app).getString("userName", ""));
        // A second launch after signing in skips Sign_In and goes straight to ClinicDetail.
        assertEquals(ClinicDetail.class.getName(), screen(nextActivity(Robolectric.buildActivity(SplashScreen.class).setup().get())));
    }

    @Test
    public void emptyEmailAndWrongPasswordRefused() {
        Sign_In s = submit(signInScreen(), "", OWNER_PASSWORD);
        assertEquals(s.getString(R.string.fillMandatory), s.email.getError());
        submit(s, OWNER, "wrong");
        assertEquals("Invalid email or password.", toast());
        assertNull(shadowOf(s).getNextStartedActivity());
        // A sign-in with no answer said nothing, as Forgot_Password did (issue 15 item 10).
        service.server.stop();
        // The right credentials, but with no service answering the user must see the noAnswer
        // text.
        submit(s, OWNER, OWNER_PASSWORD);
        assertEquals(app.getString(R.string.noAnswer), toast());
    }

    @Test
    public void accountWithoutPetsAddsOneThenCompletes() {
        Intent next = TestSupport.signIn(NEW_OWNER, "password2");
        assertEquals(Signup_addpet.class.getName(), screen(next));
        Signup_addpet add = Robolectric.buildActivity(Signup_addpet.class, next).setup().get();
        add.et_pet_name.setText("Rex");
        add.et_pet_type.setText("Dog");
        add.et_breed.setText("Beagle");
        add.date_pick.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2020, 2, 14) is 14 March, which the field shows
        // as 3/14/2020.
        picker.updateDate(2020, 2, 14);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The date field is filled after the dialog's button is handled, so the test waits for it.
        waitUntil(() -> add.et_dob.getText().length() > 0);
        assertEquals("3/14/2020", add.et_dob.getText().toString());
        add.save_pet.performClick();

        Signup_Complete done = Robolectric.buildActivity(Signup_Complete.class, nextActivity(add)).setup().get();
        done.go_to_clinic.performClick();
        Intent toClinic = nextActivity(done);
        assertEquals(ClinicDetail.class.getName(), screen(toClinic));
        Robolectric.buildActivity(ClinicDetail.class, toClinic).setup(); // its drawer leads on to PetListing

        // Built with no intent, the listing loads the signed-in owner's pets from the service; the
        // one pet must be the one just saved, with an age worked out from its birth date.
        PetListing pets = Robolectric.buildActivity(PetListing.class).setup().get();
        waitUntil(() -> pets.pet_detailses.size() == 1);
        assertEquals("Rex", pets.pet_detailses.get(0).getName());
        assertTrue(pets.pet_detailses.get(0).getAge().contains("Yrs"));
    }

    @Test
    public void passwordResetThroughCodeToSignInWithNewPassword() {
        Sign_In s = signInScreen();
        s.forgot_password.performClick();
        Forgot_Password forgot = Robolectric.buildActivity(Forgot_Password.class, nextActivity(s)).setup().get();
        forgot.email.setText(OWNER);
        forgot.retrive_pass.performClick();
        // Accepting the confirmation dialog is what starts Verification_Code.
        TestSupport.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent toCode = nextActivity(forgot);

        Verification_Code code = Robolectric.buildActivity(Verification_Code.class, toCode).setup().get();
        // "0" serves as a code that does not match, so the field shows the error and no screen
        // opens.
        code.et_verification_code.setText("0");
        code.verify_code.performClick();
        assertEquals("Code not Matched", code.et_verification_code.getError());
        assertNull(shadowOf(code).getNextStartedActivity());
        // The expected code travels in the intent's "token" extra, so the test reads it there; the
        // 0 default only applies if the extra is missing.
        code.et_verification_code.setText(String.valueOf(toCode.getIntExtra("token", 0)));
        code.verify_code.performClick();

        NewPassword reset = Robolectric.buildActivity(NewPassword.class, nextActivity(code)).setup().get();
        reset.et_enter_new.setText("newpass9");
        reset.et_confirm_new.setText("newpass9");
        reset.save_password.performClick();
        // NewPassword leads back to Sign_In, where the new password must now be accepted.
        Sign_In again = submit(Robolectric.buildActivity(Sign_In.class, nextActivity(reset)).setup().get(), OWNER, "newpass9");
        assertEquals(ClinicDetail.class.getName(), screen(nextActivity(again)));

        // Issue 15 item 10: with no answer the reset request said nothing.
        service.server.stop();
        Forgot_Password offline = Robolectric.buildActivity(Forgot_Password.class).setup().get();
        offline.email.setText(OWNER);
        // Clears earlier toasts so the check reads only the one raised by this request.
        ShadowToast.reset();
        offline.retrive_pass.performClick();
        assertEquals(app.getString(R.string.noAnswer), toast());
    }

    @Test
    public void pushPostsNoticeWhoseTapShowsTheOffer() {
        // The extras stand for a push message: its sender, Type, Notify_Id and text.
        Intent push = new Intent(app, MyGcmListenerService.class).putExtra("from", "clinic")
                .putExtra("Type", "offer").putExtra("Notify_Id", "1").putExtra("message", "20% off wellness exams all summer");
        // startCommand hands the intent to the service as the platform would when a message
        // arrives.
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);

        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("20% off wellness exams all summer", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Opens the notice's PendingIntent as a tap would; the detail screen fills its title,
        // subject and description after loading, hence the wait.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        Notification_Detail detail = Robolectric.buildActivity(Notification_Detail.class, tap).setup().get();
        waitUntil(() -> detail.noti_title.getText().length() > 0);
        assertEquals("Summer Wellness Offer", detail.noti_title.getText().toString());
        assertEquals("20% off wellness exams all summer", detail.noti_Subject.getText().toString());
        assertTrue(detail.noti_Description.getText().toString().startsWith("Book a wellness exam"));
    }

    @Test
    public void registrationSendsTokenAfterSignInAndOnRefresh() {
        RegistrationIntentService unsigned = Robolectric.buildService(RegistrationIntentService.class).create().get();
        unsigned.onHandleIntent(new Intent());
        // The default true in this read means a missing key fails the check, so the service must
        // have written the flag as false when no one is signed in.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true));

        // Signing in itself starts the registration service; it is then run by hand with that
        // intent, after which the flag is true and a REGISTRATION_COMPLETE broadcast has been
        // sent.
        TestSupport.signIn(OWNER, OWNER_PASSWORD);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), screen(started));
        Robolectric.buildService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> QuickstartPreferences.REGISTRATION_COMPLETE.equals(i.getAction())));

        // A token refresh must start registration again.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(), screen(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void crashRestartsAtSplashScreen() {
        // The handler in force is saved and put back in finally, so the crash handler the screen
        // installs does not stay for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Activity screen = Robolectric.buildActivity(Notification_Detail.class).setup().get();
        try {
            // Calls whatever default handler is installed once the screen has been built, as an
            // uncaught exception would.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        Intent restart = nextActivity(screen);
        assertEquals(SplashScreen.class.getName(), screen(restart));
        // FLAG_ACTIVITY_CLEAR_TASK drops the old screens so the app restarts at SplashScreen
        // alone, and the old process must have been killed.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

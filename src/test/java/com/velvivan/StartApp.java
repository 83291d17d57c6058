/*
 * Opens the app's launcher activity, and at most one screen that it starts, and dumps the visible
 * texts of each screen to standard output. Between steps the main looper is idled, so that work
 * queued on the main thread, including results posted back by background threads, gets to run. If
 * the launcher screen starts nothing within 20 s, it is printed twice. A clinic service started
 * here is stopped at the end only when the run gets that far without throwing.
 */
package com.velvivan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivan.Utilities.GeneralValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import clinic.ClinicServer;

/**
 * Starts the app as a user would: `mvn -B test -Dtest=StartApp`. Not one of the tests (its name
 * keeps it out of the default run). It starts the clinic service stand-in unless one answers at
 * GeneralValues' base address, launches the launcher activity, follows the screens it opens,
 * prints each with its texts, and, where native graphics are asked for on the command line
 * (-Drobolectric.graphicsMode=NATIVE, built for Linux x86_64 only), saves a picture of the last one
 * as target/last-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ClinicServer server = answers(GeneralValues.BASE_URL) ? null
                : ClinicServer.start(new URL(GeneralValues.BASE_URL).getPort());
        // The launcher activity is found from the manifest, limited to this app's package. The
        // component is then set explicitly so that its class name can be handed to buildActivity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        launch.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).getComponentInfo().getComponentName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // With 50 ms pauses, the 20 s deadline allows about 400 polls.
        long end = System.currentTimeMillis() + 20000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            // idle() runs the tasks that are already due on the main thread. A screen opened by
            // them shows up below as the next started intent.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
            Thread.sleep(50);
        }
        print(screen);
        if (next != null) {
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // 40 rounds of 50 ms give the second screen about 2 s to receive its images.
            for (int i = 0; i < 40; i++) { // lets the images arrive
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
        // When no second screen was started, this prints the launcher screen a second time.
        print(screen);
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            picture(screen);
        }
        if (server != null) {
            server.stop();
        }
    }

    private static void picture(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // The size is fixed at 480 by 800. Measuring with EXACTLY and then laying out gives the
        // decor view that size whatever display Robolectric reports, before it draws into the
        // bitmap.
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and mkdirs does nothing when target
        // already exists.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the last screen: target/last-screen.png");
    }

    /**
     * Only a 200 reply counts as a running service. A refused connection, a bad URL or any other
     * exception reads as no service. The connect timeout is 1 s, but no read timeout is set.
     */
    private static boolean answers(String base) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "images/logo.png").openConnection();
            connection.setConnectTimeout(1000);
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        // The same indent is passed down at every depth, so the printed tree is flat rather than
        // nested.
        print(screen.getWindow().getDecorView(), "   ");
    }

    private static void print(View view, String indent) {
        // Returning here also skips the whole subtree of a view that is not visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested before TextView because it is a subclass of TextView, so fields print
        // their hint instead of their typed text.
        if (view instanceof EditText) {
            System.out.println(indent + "[field] " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getId() == R.id.logo_image) {
            System.out.println(indent + "[logo] " + (((ImageView) view).getDrawable() instanceof BitmapDrawable
                    ? "loaded from " + GeneralValues.logo_Url : "not loaded"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

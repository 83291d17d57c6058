/*
 * Drives the photo booth screen through loading a picture, choosing a font, stamping text and
 * saving, then drives the profile screen through an edit-and-save cycle, against the service that
 * the TestSupport.Service rule runs for each test. A Paint shadow replaces text measurement with a
 * width of half the text size per character and records the last Paint measured, so the test can
 * read back the size the booth chose for its text. Both tests wait with waitUntil for work
 * finished after a click or a service answer before checking the screen.
 */
package com.velvivan.Activity;

import static com.velvivan.TestSupport.toast;
import static com.velvivan.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvivan.R;
import com.velvivan.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Job 14, the Pet Photo Booth, and job 15, My Profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoBoothAndProfileTest.MeasuredText.class)
public class PhotoBoothAndProfileTest {
    /** A character half as wide as the text size, as in a real font (Robolectric's Paint makes it one pixel); keeps the last Paint measured. */
    @Implements(Paint.class)
    public static class MeasuredText extends ShadowPaint {
        /**
         * Static so the test can read it once the booth has drawn; it holds whichever Paint
         * measured text last, so it must be read right after the Text step.
         */
        static Paint measured;

        @RealObject
        Paint paint;

        /**
         * For example, 24 characters at a text size of 20 measure 24 * 20 / 2 = 240 pixels.
         */
        @Implementation
        @Override
        protected float measureText(String text) {
            measured = paint;
            return text.length() * paint.getTextSize() / 2;
        }
    }

    @Rule
    public final TestSupport.Service service = new TestSupport.Service();

    /**
     * Finds the grid position through the booth's own tools list, so the test does not depend on
     * the order of the grid.
     */
    private static void tool(PetPics_Editing booth, String name) {
        ((GridView) booth.findViewById(R.id.tool_list)).performItemClick(null, booth.tools.indexOf(name), 0);
    }

    // The host draws no pixels in its default graphics mode (the native one has no Linux Arm build),
    // so the text drawn cannot be seen here; its size is checked through the Paint it was measured
    // with, and the saved picture for the photo's size.
    @Test
    public void photoGetsTextInChosenFontAndIsSaved() throws Exception {
        PetPics_Editing booth = Robolectric.buildActivity(PetPics_Editing.class, TestSupport.fromDrawer("Pet Photo Booth")).setup().get();
        File png = new File(booth.getFilesDir(), "bella.png");
        // The picture is copied into the app's files directory so a file Uri to it can be handed
        // back as the gallery's answer.
        Files.copy(Paths.get("stubs/clinic/images/pet_bella.png"), png.toPath());
        tool(booth, "Photo");
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_Photo).performClick();
        // Answers the activity the chooser started as though the gallery returned the copied file.
        shadowOf(booth).receiveResult(shadowOf(booth).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertNotNull(((ImageView) booth.findViewById(R.id.edit_image)).getDrawable());

        tool(booth, "Font");
        ListView fonts = ShadowDialog.getLatestDialog().findViewById(R.id.selectfont_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fonts.getCount(); i++)
            names.add(((TextView) fonts.getAdapter().getView(i, null, fonts).findViewById(R.id.font_list_name)).getText().toString());
        // Compared as sets, so the order in which the fonts are listed does not matter.
        assertEquals(new HashSet<>(Arrays.asList("DejaVuSans", "DejaVuSerif")), new HashSet<>(names));
        fonts.performItemClick(null, names.indexOf("DejaVuSerif"), 0);

        tool(booth, "Text");
        AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(text).getView()).setText("Biscuit at Flathead Lake");
        text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the dialog is gone, so the text has been applied before its size is checked.
        waitUntil(() -> !text.isShowing());
        // issue 10 item 2: a tenth of the width in size, a line of 16 or more characters ran off the right edge.
        int width = ((ImageView) booth.findViewById(R.id.edit_image)).getDrawable().getIntrinsicWidth();
        // The line must fit in 90 percent of the picture's width, with 0.01 of slack for float
        // rounding; under the shadow's measure these 24 characters allow a text size of at most
        // 0.075 of the width.
        assertTrue(MeasuredText.measured.measureText("Biscuit at Flathead Lake") <= width * 0.9f + 0.01f);

        tool(booth, "Save");
        // The toast carries the saved file's path after "Saved to ", which is cut off below to
        // decode the file.
        String said = toast();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(said, said.startsWith("Saved to " + pictures.getAbsolutePath()));
        Bitmap saved = BitmapFactory.decodeFile(said.substring("Saved to ".length()));
        Bitmap photo = BitmapFactory.decodeFile(png.getPath());
        // As no pixels are drawn, the saved file is checked only for having the source photo's
        // size.
        assertEquals(photo.getWidth() + "x" + photo.getHeight(), saved.getWidth() + "x" + saved.getHeight());
    }

    @Test
    public void profileIsUpdated() {
        User_Profile profile = Robolectric.buildActivity(User_Profile.class, TestSupport.fromDrawer("My Profile")).setup().get();
        EditText phone = profile.findViewById(R.id.et_phone);
        // The phone number arrives from the service after the screen opens, so the field is
        // polled.
        waitUntil(() -> phone.getText().toString().equals("(555) 010-3100"));
        assertFalse(phone.isEnabled());
        // The same button first switches to editing, enabling the fields, and the second tap
        // saves; after saving its label is back to Edit.
        profile.findViewById(R.id.tv_save).performClick();
        assertTrue(phone.isEnabled());
        phone.setText("(555) 010-9999");
        ((EditText) profile.findViewById(R.id.et_name)).setText("Jordan Ellis-Park");
        profile.findViewById(R.id.tv_save).performClick();
        assertEquals("Profile updated successfully.", toast());
        assertEquals("Edit", ((TextView) profile.findViewById(R.id.tv_save)).getText().toString());
        // issue 10 item 7: the journal's mail signed with the old name until the next sign-in.
        assertEquals("Jordan Ellis-Park", PreferenceManager.getDefaultSharedPreferences(profile).getString("userName", ""));

        // Opened again with no intent, the screen must load the new number from the service,
        // showing the update was stored there and not only on screen.
        EditText reopened = Robolectric.buildActivity(User_Profile.class).setup().get().findViewById(R.id.et_phone);
        waitUntil(() -> reopened.getText().toString().equals("(555) 010-9999"));
    }
}

package com.velvivan.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvivan.R;
import com.velvivan.TestSupport;
import com.velvivan.Utilities.GeneralValues;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PetsTest {
    @Rule
    public final TestSupport.Service service = new TestSupport.Service();

    @Test
    public void petProfilesAddedEditedDeleted() {
        PetListing list = petListing();
        assertEquals("[Bella, Milo]", rows(list, R.id.pet_name).toString());
        TestSupport.emergency(list);
        AddPet add = newPet(list);
        type(add, R.id.et_pet_name, "Rex");
        type(add, R.id.et_breed, "Beagle");
        add.findViewById(R.id.tv_save).performClick();
        list = relist(add, "Pet profile saved successfully.");
        assertEquals("[Bella, Milo, Rex]", rows(list, R.id.pet_name).toString());

        AddPet edit = open(list, 2);
        edit.findViewById(R.id.tv_save).performClick();
        type(edit, R.id.et_breed, "Basset");
        edit.findViewById(R.id.tv_save).performClick();
        list = relist(edit, "Pet profile updated successfully.");
        assertEquals("Basset", rows(list, R.id.pet_breed).get(2));

        AddPet delete = open(list, 2);
        delete.findViewById(R.id.tv_save).performClick();
        delete.findViewById(R.id.save_pet).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        list = relist(delete, "Pet profile deleted successfully.");
        assertEquals("[Bella, Milo]", rows(list, R.id.pet_name).toString());
    }

    // issue 7 item 6: a cancelled camera left the Uri set with no file to send, and saving crashed.
    @Test
    public void addPetSavesWithoutImageAfterCameraCancelled() {
        AddPet add = newPet(petListing());
        type(add, R.id.et_pet_name, "Rex");
        photo(add, R.id.take_Photo, Activity.RESULT_CANCELED, null);
        add.findViewById(R.id.tv_save).performClick();
        PetListing list = relist(add, "Pet profile saved successfully.");
        assertEquals("", list.pet_detailses.get(2).getImage());
    }

    // issue 7 item 6, on Signup_addpet.
    @Test
    public void signupAddPetSavesWithoutImageAfterCameraCancelled() {
        Intent next = TestSupport.signIn("newowner@maplecreek.test", "password2");
        Signup_addpet add = Robolectric.buildActivity(Signup_addpet.class, next).setup().get();
        type(add, R.id.et_pet_name, "Rex");
        photo(add, R.id.take_Photo, Activity.RESULT_CANCELED, null);
        add.findViewById(R.id.save_pet).performClick();
        assertEquals(Signup_Complete.class.getName(), TestSupport.nextActivity(add).getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("Pet profile saved successfully."));
    }

    // issue 18 find 23, as it stands on the pet screens: with no picture folder the camera crashed the screen.
    @Test
    public void cameraWithoutPictureFolderIsTold() throws Exception {
        // The folder cannot be made (a dangling link holds its name), as when storage may not be written.
        Files.createSymbolicLink(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toPath().resolve("In_Touch"), Paths.get("gone"));
        AddPet add = newPet(petListing());
        add.findViewById(R.id.pet_imageView_round).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_Photo).performClick();
        assertEquals("Sorry! Failed to capture image", TestSupport.toast());
        Signup_addpet signup = Robolectric.buildActivity(Signup_addpet.class, TestSupport.signIn("newowner@maplecreek.test", "password2")).setup().get();
        signup.findViewById(R.id.pet_imageView_round).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_Photo).performClick();
        assertEquals("Sorry! Failed to capture image", TestSupport.toast());
    }

    // issue 7 item 7: Cancel out of editing kept the picked photo, and the next Update uploaded it.
    @Test
    public void cancelledEditDoesNotUploadPickedPhoto() {
        PetListing list = petListing();
        String image = list.pet_detailses.get(0).getImage();
        AddPet edit = open(list, 0);
        pick(edit, 0);
        edit.findViewById(R.id.tv_back).performClick();
        edit.findViewById(R.id.tv_save).performClick();
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals(image, relist(edit, "Pet profile updated successfully.").pet_detailses.get(0).getImage());
    }

    // issue 16 finds 5 and 26: the EXIF reader failed on the gallery's content path before the
    // MediaStore orientation was read, so a turned photo was sent unturned.
    @Test
    public void galleryPhotoTurnedByItsOrientation() {
        // rotatedBitmap is the picture shown and saved to petImageFile for the upload.
        AddPet add = newPet(petListing());
        pick(add, 90);
        assertEquals("20x40", add.rotatedBitmap.getWidth() + "x" + add.rotatedBitmap.getHeight());
        Intent next = TestSupport.signIn("newowner@maplecreek.test", "password2");
        Signup_addpet signup = Robolectric.buildActivity(Signup_addpet.class, next).setup().get();
        pick(signup, 270);
        assertEquals("20x40", signup.rotatedBitmap.getWidth() + "x" + signup.rotatedBitmap.getHeight());
    }

    /** Signs the seeded owner in and opens the pet listing from ClinicDetail's drawer. */
    private static PetListing petListing() {
        ClinicDetail clinic = Robolectric.buildActivity(ClinicDetail.class, TestSupport.signIn(TestSupport.OWNER, TestSupport.OWNER_PASSWORD)).setup().get();
        while (shadowOf(clinic).getNextStartedActivity() != null) {
        }
        ((ListView) clinic.findViewById(R.id.menu_list)).performItemClick(null, GeneralValues.DrawerItems.indexOf("My Pet Profile(s)"), 0);
        return listed(Robolectric.buildActivity(PetListing.class, TestSupport.nextActivity(clinic)).setup().get());
    }

    private static AddPet newPet(PetListing list) {
        list.findViewById(R.id.add_pet).performClick();
        return Robolectric.buildActivity(AddPet.class, TestSupport.nextActivity(list)).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the pet photo, picks the chooser's button and hands back the camera's or gallery's result. */
    private static void photo(Activity screen, int button, int result, Intent data) {
        // From Android 11 the platform hands a file Uri of an app targeting 23 to the media provider,
        // which the host lacks; the camera gets the Uri as the app gives it, as on earlier releases.
        screen.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        screen.findViewById(R.id.pet_imageView_round).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), result, data);
    }

    /** Picks from the gallery a 40x20 picture whose MediaStore row holds the given orientation. */
    private static void pick(Activity screen, int orientation) {
        // Robolectric's media provider keeps the row; its MediaStore makes the picture in the size
        // given here.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        Uri picked = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        ShadowBitmapFactory.provideWidthAndHeightHints(picked, 40, 20);
        photo(screen, R.id.choose_Photo, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Waits for the listing's answer from the service. */
    private static PetListing listed(PetListing list) {
        TestSupport.waitUntil(() -> list.pet_list.getAdapter() != null);
        return list;
    }

    /** Checks the save's message and opens the listing the pet screen went on to. */
    private static PetListing relist(Activity screen, String message) {
        Intent next = TestSupport.nextActivity(screen);
        assertTrue(ShadowToast.showedToast(message));
        return listed(Robolectric.buildActivity(PetListing.class, next).setup().get());
    }

    private static AddPet open(PetListing list, int row) {
        shadowOf(list.pet_list).performItemClick(row);
        return Robolectric.buildActivity(AddPet.class, TestSupport.nextActivity(list)).setup().get();
    }

    private static List<String> rows(PetListing list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.pet_list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.pet_list.getAdapter().getView(i, null, list.pet_list).findViewById(id)).getText().toString());
        return texts;
    }
}

package com.velvivan.Activity;

import static com.velvivan.TestSupport.nextActivity;
import static com.velvivan.TestSupport.toast;
import static com.velvivan.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

/** Job 12, the pet journal, issue 7 faults 6 (image_1), 8 and 9, and issue 17 items 18 and 25. */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {
    @Rule
    public final TestSupport.Service service = new TestSupport.Service();

    /** Runs the main looper until the screen's loader has closed. */
    private static void loaded() {
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The listing as the drawer opens it (signing in first), or reopened; once its entries are shown. */
    private static MyPet_Journal_Listing listing(boolean signIn) {
        MyPet_Journal_Listing listing = Robolectric.buildActivity(MyPet_Journal_Listing.class,
                signIn ? TestSupport.fromDrawer("My Pet Journal(s)") : new Intent()).setup().get();
        waitUntil(() -> ((ListView) listing.findViewById(R.id.journal_list)).getAdapter() != null);
        return listing;
    }

    private static MyPet_Journal open(Intent intent) {
        MyPet_Journal journal = Robolectric.buildActivity(MyPet_Journal.class, intent).setup().get();
        loaded();
        return journal;
    }

    /** "+" on the listing opens the new-entry form. */
    private static MyPet_Journal newEntry(MyPet_Journal_Listing listing) {
        listing.findViewById(R.id.add_journal).performClick();
        return open(nextActivity(listing));
    }

    private static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the form through its pickers: Bella, today, "Vet Visit", 12:00 AM, notes. */
    private static void fill(MyPet_Journal journal) {
        journal.findViewById(R.id.journal_select_pet).performClick();
        pick(0);
        journal.findViewById(R.id.journal_date).performClick();
        ok();
        journal.findViewById(R.id.journal_entry).performClick();
        pick(1);
        journal.findViewById(R.id.journal_request_time).performClick();
        ok();
        ((EditText) journal.findViewById(R.id.journal_notes)).setText("Ear check, all clear.");
    }

    /** Taps the photo button and the dialog's take/choose button; returns what the app asked to start. */
    private static Intent photo(MyPet_Journal journal, int button) {
        // From Android 11 the platform hands a file Uri of an app targeting 23 to the media provider,
        // which the host lacks; the camera gets the Uri as the app gives it, as on earlier releases.
        journal.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        journal.findViewById(R.id.add_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(journal).getNextStartedActivity();
    }

    private static String saved(MyPet_Journal journal, int button) {
        ShadowToast.reset();
        journal.findViewById(button).performClick();
        return toast();
    }

    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.journal_subject)).getText().toString();
    }

    @Test
    public void entryWithPhotoIsListedFilteredAndDeleted() throws Exception {
        MyPet_Journal journal = newEntry(listing(true));
        fill(journal);
        // The gallery hands back the media store's Uri of a real PNG, here one in the app's files dir,
        // decoded as 64 wide and 32 high; the store says the photo is turned by 90 degrees.
        File png = new File(journal.getFilesDir(), "milo.png");
        Files.copy(Paths.get("stubs/clinic/images/pet_milo.png"), png.toPath());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "milo.png");
        row.put(MediaStore.Images.ImageColumns.ORIENTATION, 90);
        Uri picked = journal.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(journal.getContentResolver()).registerInputStream(picked, new FileInputStream(png));
        ShadowBitmapFactory.provideWidthAndHeightHints(picked, 64, 32);
        shadowOf(journal).receiveResult(photo(journal, R.id.choose_Photo), Activity.RESULT_OK, new Intent().setData(picked));
        // issue 17 item 25: the picked photo's turn was never read, so it stayed on its side.
        Bitmap turned = ((BitmapDrawable) ((ImageView) journal.findViewById(R.id.image1)).getDrawable()).getBitmap();
        assertEquals(32, turned.getWidth());
        assertEquals(64, turned.getHeight());
        assertEquals("Journal saved successfully.", saved(journal, R.id.save_journal));
        assertEquals(ClinicDetail.class.getName(), nextActivity(journal).getComponent().getClassName());

        MyPet_Journal_Listing listing = listing(false);
        TestSupport.emergency(listing);
        ListView list = listing.findViewById(R.id.journal_list);
        assertEquals(3, list.getCount());
        assertEquals("Ear check, all clear.", row(list, 2));
        list.performItemClick(null, 2, 2);
        MyPet_Journal shown = open(nextActivity(listing));
        waitUntil(() -> ((ImageView) shown.findViewById(R.id.image1)).getDrawable() != null);

        listing.findViewById(R.id.journal_select_pet).performClick();
        pick(0);
        assertEquals("Bella", ((TextView) listing.findViewById(R.id.journal_select_pet)).getText().toString());
        assertEquals(2, list.getCount());
        ShadowToast.reset();
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_journal).performClick();
        assertEquals("Journal deleted successfully.", toast());
        assertEquals(1, list.getCount());
        ListView relisted = listing(false).findViewById(R.id.journal_list);
        assertEquals(2, relisted.getCount());
        assertEquals("Rabies booster, no reaction.", row(relisted, 0));
        assertEquals("4.8 kg, steady.", row(relisted, 1));
    }

    // issue 7 item 6: after a cancelled capture, Save crashed on a null file.
    @Test
    public void cancelledPhotoIsSavedWithoutImage() throws Exception {
        MyPet_Journal journal = newEntry(listing(true));
        fill(journal);
        // issue 18 find 23, as it stands here: with no picture folder (a dangling link holds its name) the camera crashed the screen.
        Path folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toPath().resolve("In_Touch");
        Files.createSymbolicLink(folder, Paths.get("gone"));
        assertNull(photo(journal, R.id.take_Photo));
        assertEquals("Sorry! Failed to capture image", toast());
        Files.delete(folder);
        shadowOf(journal).receiveResult(photo(journal, R.id.take_Photo), Activity.RESULT_CANCELED, null);
        assertEquals("User cancelled image capture", toast());
        assertEquals("Journal saved successfully.", saved(journal, R.id.save_journal));
        MyPet_Journal_Listing listing = listing(false);
        assertEquals("", listing.journal_detailses.get(2).getImage_1());
    }

    /** The chooser the app started holds the mail to the vet about Bella; returns the mail. */
    private static Intent mailOffered(Activity screen) {
        Intent chooser = nextActivity(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Pet Journal From APP", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Pet = Bella"));
        return mail;
    }

    // issue 17 item 18: with no answer the list stayed empty and nothing was said.
    @Test
    public void listingWithoutAnswerSaysSo() {
        Intent toListing = TestSupport.fromDrawer("My Pet Journal(s)");
        service.server.stop();
        MyPet_Journal_Listing listing = Robolectric.buildActivity(MyPet_Journal_Listing.class, toListing).setup().get();
        assertEquals(listing.getString(R.string.noAnswer), toast());
    }

    // issue 7 item 8: after a Save refused for an empty field, Send Email saved and left without the mail.
    @Test
    public void sendEmailAfterRefusedSaveOffersTheMail() {
        MyPet_Journal journal = newEntry(listing(true));
        journal.findViewById(R.id.save_journal).performClick();
        assertEquals(journal.getString(R.string.fillMandatory), ((TextView) journal.findViewById(R.id.journal_select_pet)).getError().toString());
        fill(journal);
        assertEquals("Journal saved successfully.", saved(journal, R.id.send_email));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("Alert", shadowOf(notice).getTitle().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mailOffered(journal);
    }

    // issue 7 item 9: the second "Email My Vet" on an opened entry crashed on the unset pet id.
    @Test
    public void entryFromListingOffersTheMailEachTime() {
        MyPet_Journal_Listing listing = listing(true);
        ((ListView) listing.findViewById(R.id.journal_list)).performItemClick(null, 0, 0);
        MyPet_Journal shown = open(nextActivity(listing));
        waitUntil(() -> ((ImageView) shown.findViewById(R.id.image1)).getDrawable() != null);
        Intent mail = null;
        for (int tap = 0; tap < 2; tap++) {
            shown.findViewById(R.id.send_email).performClick();
            mail = mailOffered(shown);
        }
        // issue 10 item 6: the photo went as a file in the app's private cache, which a mail app cannot read.
        ArrayList<Uri> photos = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, photos.size());
        assertTrue(photos.get(0).getPath().startsWith(shown.getExternalCacheDir().getPath() + "/"));
    }
}

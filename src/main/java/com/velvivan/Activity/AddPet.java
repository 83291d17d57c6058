/*
 * Lets the user create a pet profile, or view, edit and delete an existing one, and sends each
 * change to a server. onCreate picks the mode from an optional serialized Pet_Details extra. With
 * none, the form starts for a new pet. With one, the fields are filled and locked, and from then
 * on the texts of tv_save ("Edit", "Update") and tv_back ("Back", "Cancel") record which mode the
 * screen is in and steer onClick. A photo from the camera or the gallery comes back through
 * onActivityResult, where it is rotated by an EXIF or MediaStore angle, re-encoded as a JPEG file
 * in petImageFile and later attached as the "image" part. Save and Update post multipart forms and
 * Delete posts a JSON envelope, each on its own AsyncTask that opens PetListing when the reply's
 * status is "success".
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivan.Model.Pet_Details;
import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.ImageLoader;
import com.velvivan.Utilities.MyCustomTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves every tappable view, so onClick first switches on the view id and
 * then, for the buttons, on their current text.
 */
public class AddPet extends Activity implements View.OnClickListener {
    Button save_pet;
    TextView tv_save, tv_back;
    EditText et_breed, et_pet_name, et_pet_type, et_pet_age;
    MyCustomTextView et_dob;
    ImageView pet_imageView_round, date_pick;
    SharedPreferences spf;
    /**
     * pet_Id is set only when an existing pet is loaded; the Update form and the delete request
     * both send it. Token is read from shared preferences and is an empty string if none was
     * stored.
     */
    String pet_Id, Token;
    RelativeLayout relativeHeader1;
    /**
     * Holds the camera target file URI while the camera runs, then the gallery content URI after a
     * pick; it is kept across activity recreation by onSaveInstanceState.
     */
    private Uri fileUri; 
    private ImageLoader imgLoader;
    /**
     * Server image URL of the loaded pet, kept so Cancel can show the original photo again.
     */
    String url;

    /**
     * Camera results are told apart from gallery results (request code 100) in onActivityResult by
     * this code.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 111;
    /* date picker */
    private DatePicker datePicker;
    private Calendar calendar;
    /**
     * Today's date at onCreate, with a 0-based month as Calendar returns it, used as the date
     * picker's starting date.
     */
    private int year, month, day;
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * True only for an existing pet, so that tapping the photo also switches the read-only screen
     * into edit mode.
     */
    boolean roundImageClick = false;
    /**
     * Null until a captured or picked photo has been saved as a JPEG; Cancel sets it back to null
     * so no image part is sent.
     */
    File petImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_pet);
        imgLoader=new ImageLoader(AddPet.this, null);
        spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key),
                Context.MODE_PRIVATE);
        Token = spf.getString("Token", "");
        et_pet_name = (EditText) findViewById(R.id.et_pet_name);
        et_dob = (MyCustomTextView) findViewById(R.id.et_dob);
        et_pet_age = (EditText) findViewById(R.id.et_pet_age);
        et_pet_type = (EditText) findViewById(R.id.et_pet_type);
        et_breed = (EditText) findViewById(R.id.et_breed);
        date_pick = (ImageView) findViewById(R.id.date_pick);
        save_pet = (Button) findViewById(R.id.save_pet);
        pet_imageView_round = (ImageView) findViewById(R.id.pet_imageView_round);

        relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
        relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));
        save_pet.setBackgroundColor(Color.parseColor(GeneralValues.buttons));
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_back = (TextView) findViewById(R.id.tv_back);

        // The age field is never typed into; showDate fills it from the picked birth date, or
        // onCreate fills it from the loaded pet.
        et_pet_age.setEnabled(false);

        date_pick.setOnClickListener(this);
        et_dob.setOnClickListener(this);
        save_pet.setOnClickListener(this);
        pet_imageView_round.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_back.setOnClickListener(this);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // for updating Data

        Pet_Details pet_details = (Pet_Details) getIntent().getSerializableExtra("Single_Pet_Detail");

        // Edit flow: fill the form from the passed pet, show its server image and lock every input
        // until Edit or a photo tap unlocks it.
        if (pet_details != null) {
            pet_Id = pet_details.getId();
            et_pet_name.setText(pet_details.getName());
            et_dob.setText(pet_details.getDob());
            et_pet_type.setText(pet_details.getType());
            et_breed.setText(pet_details.getBreed());
            et_pet_age.setText(pet_details.getAge());
            et_dob.setText(pet_details.getDob());
            url=pet_details.getImage();

            imgLoader.DisplayImage(pet_details.getImage(), pet_imageView_round);

            hideSoftKeyboard();
            roundImageClick = true;

            et_pet_name.setEnabled(false);
            et_breed.setEnabled(false);
            et_pet_type.setEnabled(false);

            et_dob.setEnabled(false);
            // A disabled et_dob gets no clicks and date_pick loses its listener, so the date
            // dialog cannot be opened in read-only mode.
            date_pick.setOnClickListener(null);

            // save_pet stays hidden until edit mode turns it into the delete button.
            save_pet.setVisibility(View.GONE);
            date_pick.setOnClickListener(null);
            // With tv_save reading "Edit", the next tap on it runs the unlock branch in onClick
            // and not a save.
            tv_save.setText("Edit");

        }

    }

    // Hide Key--Board --------------------------------------
    public void hideSoftKeyboard() {
        // The keyboard is hidden through the window token of the focused view, so nothing happens
        // when no view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // The text checks below make the same views act differently in the create, read-only and
        // edit modes.
        switch (v.getId()) {
            case R.id.tv_back:
                // "Back" leaves the screen. "Cancel" returns from edit mode to read-only,
                // reloads the server image and drops any newly chosen one.
                if (tv_back.getText().equals("Back")) {
                    finish();
                } else if (tv_back.getText().equals("Cancel")) {
                    tv_back.setText("Back");
                    et_pet_name.setEnabled(false);
                    et_dob.setEnabled(false);
                    date_pick.setOnClickListener(null);
                    et_breed.setEnabled(false);
                    et_pet_type.setEnabled(false);
                    save_pet.setVisibility(View.GONE);
                    date_pick.setOnClickListener(null);
                    tv_save.setText("Edit");
                    imgLoader.DisplayImage(url, pet_imageView_round);
                    petImageFile = null;

                }

                break;
            case R.id.tv_save:
                // "Save" is the create-mode branch: the form is posted without a pet_id, so the
                // server receives it as a new profile.
                if (tv_save.getText().equals("Save")) {

                    MultipartEntity multipartEntity = new MultipartEntity(
                            HttpMultipartMode.BROWSER_COMPATIBLE);

                    try {
                        // Each field is trimmed and sent as a string part; dob has the
                        // month/day/year form that showDate writes, and age is the text from
                        // getAge.
                        multipartEntity.addPart("token", new StringBody(Token));
                        multipartEntity.addPart("name", new StringBody(et_pet_name.getText().toString().trim()));
                        multipartEntity.addPart("age", new StringBody(et_pet_age.getText().toString().trim()));
                        multipartEntity.addPart("type", new StringBody(et_pet_type.getText().toString().trim()));
                        multipartEntity.addPart("dob", new StringBody(et_dob.getText().toString().trim()));
                        // An image part is sent only once a capture or pick has saved the
                        // re-encoded copy held in petImageFile.
                        if (petImageFile != null) {
                            multipartEntity.addPart("image",new FileBody(petImageFile));
                        }
                        multipartEntity.addPart("breed", new StringBody(
                                et_breed.getText().toString().trim()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    new Pet_Profile__Save_Async(multipartEntity).execute();
                } else if (tv_save.getText().equals("Edit")) {
                    et_pet_name.setEnabled(true);
                    et_dob.setEnabled(true);
                    date_pick.setOnClickListener(this);
                    et_breed.setEnabled(true);
                    et_pet_type.setEnabled(true);
                    pet_imageView_round.setOnClickListener(this);
                    save_pet.setVisibility(View.VISIBLE);
                    // In edit mode save_pet is the delete button; its text is what the save_pet
                    // case tests to show the delete confirmation.
                    save_pet.setText("Delete Profile");
                    save_pet.setBackgroundResource(R.color.delete_button);

                    tv_save.setText("Update");
                    tv_back.setText("Cancel");

                } else if (tv_save.getText().equals("Update")) {

                    // Same parts as a new save plus pet_id, so the server updates that profile; it
                    // goes to the update URL through Pet_Profile__Update_Async.
                    MultipartEntity multipartEntity = new MultipartEntity(
                            HttpMultipartMode.BROWSER_COMPATIBLE);

                    try {
                        multipartEntity.addPart("token", new StringBody(Token));
                        multipartEntity.addPart("pet_id", new StringBody(pet_Id));
                        multipartEntity.addPart("name", new StringBody(
                                et_pet_name.getText().toString().trim()));
                        multipartEntity.addPart("age", new StringBody(
                                et_pet_age.getText().toString().trim()));
                        multipartEntity.addPart("type", new StringBody(
                                et_pet_type.getText().toString().trim()));
                        multipartEntity.addPart("dob", new StringBody(
                                et_dob.getText().toString().trim()));
                        if (petImageFile != null) {
                            multipartEntity.addPart("image",new FileBody(petImageFile));
                        }
                        multipartEntity.addPart("breed", new StringBody(
                                et_breed.getText().toString().trim()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    new Pet_Profile__Update_Async(multipartEntity).execute();
                }
                break;

            case R.id.pet_imageView_round:
                // For an existing pet, a photo tap opens the image chooser and also enters edit
                // mode, exactly as the Edit branch does.
                if (roundImageClick == true) {
                    takeImageMethod();

                    et_pet_name.setEnabled(true);
                    et_dob.setEnabled(true);
                    date_pick.setOnClickListener(this);
                    et_breed.setEnabled(true);
                    et_pet_type.setEnabled(true);
                    pet_imageView_round.setOnClickListener(this);

                    save_pet.setVisibility(View.VISIBLE);
                    save_pet.setText("Delete Profile");
                    save_pet.setBackgroundResource(R.color.delete_button);

                    tv_save.setText("Update");
                    tv_back.setText("Cancel");

                } else {
                    // In create mode the form is already editable, so a tap only opens the
                    // chooser.
                    takeImageMethod();
                }
                break;

            case R.id.et_dob:
                setDate();
                break;

            case R.id.date_pick:
                setDate();
                break;

            case R.id.save_pet:
                // The action depends on the button text: "Delete Profile" asks for confirmation
                // first, "Save Pet" posts the form like tv_save's "Save", and any other text does
                // nothing.
                if (save_pet.getText().equals("Delete Profile")) {

                    // Show Alert Dialog
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            this);

                    // Setting Dialog Message
                    alertDialog.setTitle("Confirm Delete...");
                    alertDialog
                            .setMessage("Are you sure you want to delete this profile?");
                    // On pressing YES button
                    alertDialog.setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The delete request is sent only after YES is pressed; NO
                                    // just closes the dialog.
                                    new Delete_pet_Asyc().execute();
                                }
                            });

                    // on pressing cancel button
                    alertDialog.setNegativeButton("NO",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            });
                    // Showing Alert Message
                    alertDialog.show();
                } else if (save_pet.getText().equals("Save Pet")) {
                    MultipartEntity multipartEntity = new MultipartEntity(
                            HttpMultipartMode.BROWSER_COMPATIBLE);

                    try {
                        multipartEntity.addPart("token", new StringBody(Token));
                        multipartEntity.addPart("name", new StringBody(et_pet_name.getText().toString().trim()));
                        multipartEntity.addPart("age", new StringBody(et_pet_age.getText().toString().trim()));
                        multipartEntity.addPart("type", new StringBody(et_pet_type.getText().toString().trim()));
                        multipartEntity.addPart("dob", new StringBody(et_dob.getText().toString().trim()));
                        if (petImageFile != null) {
                            multipartEntity.addPart("image",new FileBody(petImageFile));
                        }
                        multipartEntity.addPart("breed", new StringBody(et_breed.getText().toString().trim()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    new Pet_Profile__Save_Async(multipartEntity).execute();
                }
                break;
            default:
                break;
        }
    }

    // take imag from Camera or Gallery ______________________________
    private void takeImageMethod() {

        // A dialog with no title offers camera, gallery or cancel; outside touches do not close
        // it, and each button dismisses it after starting its action.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.customdialog);

        Button take_Photo = (Button) dialog.findViewById(R.id.take_Photo);
        Button choose_Photo = (Button) dialog.findViewById(R.id.choose_Photo);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);

        take_Photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                captureImage();
                dialog.dismiss();
            }

        });
        choose_Photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pickImage();
                dialog.dismiss();
            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // _________ Get Real Path From URI ___________________________
    private String getRealPathFromURI(Uri contentURI) {
        // Reads the MediaStore DATA column of the first row; when the resolver returns no cursor,
        // the URI's own path is used.
        String result;
        Cursor cursor = getContentResolver().query(contentURI, null, null,
                null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
        }
        return result;
    }

    /**
     * Keeps the last rotated image that is shown in pet_imageView_round.
     */
    Bitmap rotatedBitmap;

    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its full-size picture to this file, so onActivityResult reads the
        // image back from fileUri and not from the result intent.
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        // With no folder for the picture (e.g. storage may not be written) the camera is not started.
        if (fileUri == null) {
            Toast.makeText(getApplicationContext(),
                    "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    private void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // 100 is the gallery request code that onActivityResult checks.
        startActivityForResult(photoPickerIntent, 100);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The activity can be recreated while the camera app is in front; without this, fileUri
        // would be null when the camera result arrives.
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {
                try {
                    // Camera path: a downsampled decode of the saved file, rotated by the EXIF
                    // angle read from the file's real path (a file URI's path is a filesystem
                    // path).
                    Bitmap bitmap =  getThumbnail(fileUri);
                    int orientation = getImageOrientation(fileUri.getPath(), fileUri, true);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);
                    // Builds a rotated copy with filtering; with a 0 angle it is an unrotated copy
                    // of the same size.
                    rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // The rotated image is written to a JPEG and kept for upload, so a retake
                    // replaces the earlier file.
                    petImageFile = savebitmap(rotatedBitmap, "Test1");
                    pet_imageView_round.setImageBitmap(rotatedBitmap);
                }catch (Exception e){
                    Toast.makeText(this,"Failed to Get Image Due to Memory Issue",
                            Toast.LENGTH_SHORT).show();
                }
            }

            else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(),
                        "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (requestCode == 100) {
            // Get the Image from data
            if (resultCode == RESULT_OK) {
                // Gallery path: the returned content URI replaces fileUri, and the picked image is
                // decoded at full size with no sampling.
                fileUri = data.getData();
                Log.e("fileUri ", "--->" + fileUri);
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                            this.getContentResolver(), fileUri);

                    Log.e("bitmap ", "--->" + bitmap);
                    // A content URI's path is no file, so the angle comes from the MediaStore
                    // orientation column instead of EXIF.
                    int orientation = getImageOrientation(fileUri.getPath(), fileUri,false);
                    Matrix matrix=new Matrix();
                    matrix.postRotate(orientation);
                    rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),
                            bitmap.getHeight(),matrix,true);
                    petImageFile=savebitmap(rotatedBitmap, "Test1");
                    pet_imageView_round.setImageBitmap(rotatedBitmap);
                } catch (Exception e) {
                    Toast.makeText(this,"Failed to Get Image Due to Memory Issue",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /*
     * Creating file uri to store image
     */
    public Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type);
        // Null when no target file can be made, which captureImage reports with a toast.
        return file == null ? null : Uri.fromFile(file);
    }

    /*
     * returning image file
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "In_Touch");

        // Create the storage directory if it does not exist

        if (!mediaStorageDir.exists()) {
            // Returns null when the folder neither exists nor can be created, so the camera is not
            // launched.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("In_Touch", "Oops! Failed create " + ".In_Touch"
                        + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        // Only MEDIA_TYPE_IMAGE gets a file; its name is IMG_ plus the yyyyMMdd_HHmmss stamp, so
        // two captures in the same second reuse a name.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    public void setDate() {
        // 999 is the id that onCreateDialog turns into the date picker.
        showDialog(999);
    }

    @SuppressWarnings("deprecation")
    private void showDate(int year, int month, int day) {
        // month arrives already 1-based from myDateListener; the field reads month/day/year with
        // no zero padding, e.g. month 3 and day 7 give "3/7/" followed by the year.
        if (getAge(day, month, year) != "") {
            et_dob.setText(new StringBuilder().append(month).append("/").append(day).append("/").append(year));
        } else {
            et_dob.setText("");
        }
        // The age text is rebuilt from the same date on each pick.
        et_pet_age.setText(getAge(day, month, year));

    }

    /*
     * get age by giving day month and year
     */
    public String getAge(int _day, int _month, int _year) {

        // Measures from the birth date to today in years, months and days. Examples: born 20 days
        // ago gives "20 Day(s)"; born 1 year, 2 months and 3 days ago gives "1 Yrs 2 Month(s)",
        // since days are dropped once there is a whole year; picking today gives "0 Day(s)".
        LocalDate birthdate = new LocalDate(_year, _month, _day);
        LocalDate now = new LocalDate();
        // yearMonthDay leaves out weeks, so the days are those left after whole months and can be
        // up to about 30.
        Period period = new Period(birthdate, now, PeriodType.yearMonthDay());
        System.out.println(period.getDays());
        System.out.println(period.getMonths());
        System.out.println(period.getYears());

        int day = period.getDays();
        int month = period.getMonths();
        int year = period.getYears();
        String age;
        // Under a year the output is days, or months and days; from one year up it is years, plus
        // months unless the month count is 0.
        if (period.getYears() == 0) {
            if (period.getMonths() == 0) {
                age = Integer.toString(day) + " Day(s)";
            } else {
                age = Integer.toString(month) + " Month(s) "
                        + Integer.toString(day) + " Day(s)";
            }
        } else {
            if (period.getMonths() == 0) {
                age = Integer.toString(year) + " Yrs";
            } else {
                age = Integer.toString(year) + " Yrs "
                        + Integer.toString(month) + " Month(s)";
            }
        }
        return age;

    }

    @Override
    protected Dialog onCreateDialog(int id) {

        DatePickerDialog dialog;
        switch (id) {
            case 999:
                // The picker starts at the date stored in onCreate; a dialog created through
                // showDialog is kept and reused by the activity, so later openings show the last
                // picked date.
                dialog = new DatePickerDialog(this, myDateListener, year, month,
                        day);

                // Future dates cannot be picked, so getAge never gets a birth date after today.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // DatePicker months are 0-based, while showDate's text and Joda's LocalDate need
            // 1-based months, hence the +1.
            showDate(selectedYear, selectedMonth + 1, selectedDay);

        }
    };

    /**
     * Posts the new-pet form. onPreExecute shows the shared progress view on the UI thread,
     * doInBackground sends the multipart entity and parses the reply, and onPostExecute hides the
     * progress view and acts on the status; a new instance is made for each save.
     */
    class Pet_Profile__Save_Async extends AsyncTask<Void, Void, JSONObject> {
        String mResult = null;
        InputStream mInputStreamis = null;
        int checkResponse = 0;
        ContainerClass sSetconnection = new ContainerClass();
        MultipartEntity multipartEntity;

        Pet_Profile__Save_Async(MultipartEntity multipartEntity){
            this.multipartEntity = multipartEntity;
        }

        @Override
        protected void onPreExecute() {
            ContainerClass.viewProgressVisible(AddPet.this,
                    getString(R.string.Loader_Wait));

        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // New profiles go to the multipart pet-profile endpoint; updates use a separate one.
            String mUrl = GeneralValues.WB_URL_multipart_PetProfile;

            JSONObject jObj = null;
            try {
                mInputStreamis = sSetconnection.connectionEstablished(mUrl, multipartEntity);

                if (mInputStreamis != null) {
                    mResult = sSetconnection
                            .converResponseToString(mInputStreamis);
                    // An empty body is not parsed. Any failure leaves jObj null, and onPostExecute
                    // then ends in its catch, which hides the progress view and shows noAnswer.
                    if (!mResult.equals("")) {
                        jObj = new JSONObject(mResult);
                    } else
                        checkResponse = 3; // Null Response Received From Server
                } else
                    checkResponse = 2; // Server did't Respond
            } catch (Exception e) {
                checkResponse = 3;
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject jObj) {
            ContainerClass.viewProgressGone();
            try {
                Log.i("Result", jObj + "");

                // The reply is expected as {"data":{"status":...,"message":...}}; a missing key
                // throws into the catch below.
                JSONObject dataObj = jObj.getJSONObject("data");
                String status = dataObj.getString("status");
                if (status.equals("success")) {
                    Toast.makeText(AddPet.this.getApplication(),
                            dataObj.getString("message"), Toast.LENGTH_LONG)
                            .show();
                    // On success the pet list is opened and this screen is finished, so Back does
                    // not return to the posted form.
                    Intent intent = new Intent(AddPet.this, PetListing.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(AddPet.this.getApplication(),
                            dataObj.getString("message"), Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
                Toast.makeText(AddPet.this.getApplication(), R.string.noAnswer,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts the edited form to the update endpoint; it works like Pet_Profile__Save_Async, with
     * one extra status case in onPostExecute.
     */
    class Pet_Profile__Update_Async extends AsyncTask<Void, Void, JSONObject> {
        String mResult = null;
        InputStream mInputStreamis = null;
        int checkResponse = 0;
        ContainerClass sSetconnection = new ContainerClass();
        MultipartEntity multipartEntity;
        Pet_Profile__Update_Async(MultipartEntity multipartEntity){
            this.multipartEntity = multipartEntity;
        }
        @Override
        protected void onPreExecute() {
            ContainerClass.viewProgressVisible(AddPet.this,
                    getString(R.string.Loader_Wait));

        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            String mUrl = GeneralValues.WB_URL_multipart_PetProfile_Update;

            JSONObject jObj = null;
            try {
                mInputStreamis = sSetconnection.connectionEstablished(mUrl, multipartEntity);

                if (mInputStreamis != null) {
                    mResult = sSetconnection.converResponseToString(mInputStreamis);
                    if (!mResult.equals("")) {
                        jObj = new JSONObject(mResult);
                    } else
                        checkResponse = 3; // Null Response Received From Server
                } else
                    checkResponse = 2; // Server did't Respond
            } catch (Exception e) {
                checkResponse = 3;
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject jObj) {
            ContainerClass.viewProgressGone();
            try {
                Log.i("Result", jObj + "");
                JSONObject dataObj = jObj.getJSONObject("data");
                String status = dataObj.getString("status");
                if (status.equals("success")) {
                    Toast.makeText(AddPet.this.getApplication(),
                            dataObj.getString("message"), Toast.LENGTH_LONG)
                            .show();
                    Intent intent = new Intent(AddPet.this, PetListing.class);
                    startActivity(intent);
                    finish();
                } else if (status.equals("0")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            AddPet.this).create();
                    // Setting Dialog Title
                    alertDialog.setTitle("Warning");
                    alertDialog.setCancelable(false);
                    // Setting Dialog Message
                    alertDialog.setMessage(dataObj.getString("message"));
                    alertDialog.setIcon(R.mipmap.app_icon);
                    // Setting OK Button
                    alertDialog.setButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    finish();
                                    moveTaskToBack(true);

                                }
                            });

                    // Showing Alert Message
                    alertDialog.show();
                } else {
                    Toast.makeText(AddPet.this.getApplication(),
                            dataObj.getString("message"), Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
                Toast.makeText(AddPet.this.getApplication(), R.string.noAnswer,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns a clockwise angle in degrees (0, 90, 180 or 270) for rotating the decoded bitmap.
     * Camera files are read through EXIF, gallery URIs through MediaStore, and any value not in
     * the switch, such as -1 from getOrientation or EXIF normal, gives 0.
     */
    public int getImageOrientation(String imagePath,Uri uri, Boolean readExif){
        int rotate = 0;
        try {

            // imagePath is used only when readExif is true; for gallery URIs the File is built but
            // not read.
            File imageFile = new File(imagePath);

            ExifInterface exif = readExif ? new ExifInterface(
                    imageFile.getAbsolutePath()) : null;
            int orientation;
            // Camera files carry EXIF orientation codes. Gallery picks, whose path is no file,
            // are read from the MediaStore orientation column, which is already in degrees. The
            // switch below accepts both forms.
            if(readExif)
                orientation= exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            else
                orientation=getOrientation(AddPet.this, uri);

            Log.e("rotation angle","="+orientation);
            // EXIF codes (3, 6, 8) and MediaStore degrees (90, 180, 270)
            switch (orientation) {
                case 270:
                    rotate = 270;
                    break;
                case 180:
                    rotate = 180;
                    break;
                case 90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }

        } catch (IOException e) {
            // An unreadable file leaves the angle at 0, so the image is used unrotated.
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Returns the MediaStore orientation in degrees for a single matching row, and -1 when the
     * query does not match exactly one row.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }


    /**
     * Compresses the bitmap as JPEG at quality 40 into memory, then writes it to the named .jpg in
     * the external storage root, replacing any earlier file of that name.
     */
    private File savebitmap(Bitmap bitmap, String filename) {
        File f = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Compressing before the file is opened means a compression failure leaves the previous
        // file untouched.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

        String extr = Environment.getExternalStorageDirectory().toString();
        f = new File(extr + File.separator + filename + ".jpg");

        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }

        } catch (IOException e) {
            // A write failure is only printed, and the path is still returned, so the caller gets
            // a File even when nothing was written.
            e.printStackTrace();
        }

        return f.getAbsoluteFile();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view's reference to the last bitmap as the activity is torn down.
        pet_imageView_round.setImageDrawable(null);
    }

    /**
     * Decodes in two passes: a bounds-only pass reads the size, then a sampled pass decodes at a
     * power-of-two fraction. The stream is reopened because the first pass has consumed it.
     * Example: 3000x4000 gives a longest side of 4000, ratio 4000/200 = 20, sample size 16, and a
     * decode of about 250x187.
     */
    public Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException {
        InputStream input = this.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither=true;//optional
        onlyBoundsOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        // Size -1 means the stream could not be decoded as an image, and null is returned.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

        // The division is integer, so e.g. a 399-pixel side gives ratio 1 and is decoded at full
        // size; sides of 200 or less also give 1.0.
        double ratio = (originalSize > 200) ? (originalSize / 200) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither=true;//optional
        bitmapOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
        input = this.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    /**
     * Rounds the ratio down to a power of two so that the sampled image stays at least about 200
     * pixels on its longest side, e.g. 20 gives 16 and 5 gives 4.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio){
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        // A ratio under 1 floors to 0, and highestOneBit(0) is 0, so 1 (no sampling) is used
        // instead.
        if(k==0) return 1;
        else return k;
    }


    /**
     * Deletes the current pet by sending a JSON request with its pet_id and the token to the
     * general endpoint, then shows the server's message and opens the pet list on success.
     */
    class Delete_pet_Asyc extends AsyncTask<Void, Void, JSONObject> {
        String mResult = null;
        InputStream mInputStreamis = null;
        int checkResponse = 0;
        ContainerClass sSetconnection = new ContainerClass();

        @Override
        protected void onPreExecute() {
            ContainerClass.viewProgressVisible(AddPet.this, getString(R.string.Loader_Wait));
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // The envelope nests token and pet_id under "data" and names the server operation in
            // "action", with "status" set to "Request".
            JSONObject jSON = new JSONObject();
            JSONObject mjJson = new JSONObject();
            try {
                jSON.put("token", Token);
                jSON.put("pet_id", pet_Id);
                mjJson.put("data", jSON);
                mjJson.put("action", "RequestDeletePetProfile");
                mjJson.put("status", "Request");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // Unlike the save and update tasks, this goes to the general endpoint as JSON, not as
            // a multipart form.
            String mUrl = GeneralValues.WB_URL;

            JSONObject jObj = null;

            try {
                Log.i("Json--->", mjJson.optString("action"));
                mInputStreamis = sSetconnection.connectionEstablished(mUrl,
                        mjJson);
                if (mInputStreamis != null) {
                    mResult = sSetconnection
                            .converResponseToString(mInputStreamis);
                    if (!mResult.equals("")) {
                        jObj = new JSONObject(mResult);
                    } else
                        checkResponse =3; // Null Response Received From Server
                } else
                    checkResponse = 2; // Server did't Respond
            } catch (Exception e) {
                // Any failure leaves jObj null, so onPostExecute lands in its catch and shows the
                // noAnswer message.
                checkResponse = 3;
            }
            return jObj;

        }

        @Override
        protected void onPostExecute(JSONObject jObj) {
            ContainerClass.viewProgressGone();

            try {
                Log.i("Result", jObj + "");
                // Reads the same data/status/message shape as the save and update replies.
                JSONObject dataObj = jObj.getJSONObject("data");
                String status = dataObj.getString("status");

                if (status.equals("success")) {
                    Toast.makeText(AddPet.this.getApplication(),
                            dataObj.getString("message"), Toast.LENGTH_LONG)
                            .show();
                    Intent intent = new Intent(AddPet.this, PetListing.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(AddPet.this.getApplication(),
                            dataObj.getString("message"), Toast.LENGTH_LONG)
                            .show();
                }

            } catch (Exception e) {
                Toast.makeText(AddPet.this.getApplication(), R.string.noAnswer,
                        Toast.LENGTH_LONG).show();
            }
        }

    }

}

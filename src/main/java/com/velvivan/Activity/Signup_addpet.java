/*
 * Lets the user enter a pet's name, birth date, type and breed, attach an optional photo, and send
 * it all to the server as a multipart form. Every widget click goes through one onClick switch,
 * which reads the current field values into a MultipartEntity and hands it to one of the inner
 * AsyncTasks. Each task's onPostExecute reads data.status from the JSON reply and chooses the next
 * screen. Photos come from the camera or the gallery through onActivityResult, are rotated to
 * match their stored orientation, and are saved to a JPEG kept in petImageFile, which later
 * uploads attach. The labels on tv_save, tv_back and save_pet also act as the screen's mode,
 * switching it between create, read-only and edit behaviour.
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
 * What a click does depends on the current label text: tv_save shows "Save", "Edit" or "Update",
 * tv_back shows "Back" or "Cancel", and save_pet shows "Save Pet" or "Delete Profile", so any code
 * that changes those labels also changes the behaviour.
 */
public class Signup_addpet extends Activity implements View.OnClickListener {
    /**
     * Request code for the camera intent, matched in onActivityResult; gallery picks use request
     * code 100 instead.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 111;
    /**
     * Passed to getOutputMediaFileUri; getOutputMediaFile builds a file path only for this type
     * and returns null for any other.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    private DatePicker datePicker;
    private Calendar calendar;
    /**
     * Today's date, read once in onCreate, which onCreateDialog uses as the date picker's starting
     * day.
     */
    private int year, month, day;
    Button save_pet,add_another;
    ImageView pet_imageView_round, date_pick;
    /**
     * Token is sent in every request; pet_Id goes out as pet_id in update and delete requests; url
     * is the image address that Cancel reloads into the photo view.
     */
    String Token, pet_Id,url;
    EditText et_pet_name, et_pet_age, et_breed, et_pet_type;
    MyCustomTextView et_dob;
    SharedPreferences spf;
    RelativeLayout relativeHeader1;
    TextView tv_save, tv_back;
    /**
     * Either "submit" or "add_another". Pet_Profile__Save_Async.onPostExecute reads it to pick the
     * next screen, so it must be set before that task starts.
     */
    String buttonClick = "submit";
    /**
     * When true, tapping the photo also switches the form into edit mode, the same way the Edit
     * branch does.
     */
    boolean roundImageClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.signup_addpet);
        // The loader is used only by the Cancel branch, to restore the image at url.
        imgLoader=new ImageLoader(Signup_addpet.this,null);
        // With no stored token, an empty string is sent as the token part.
        spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), MODE_PRIVATE);
        Token = spf.getString("Token", "");
        et_pet_name = (EditText) findViewById(R.id.et_pet_name);
        et_dob = (MyCustomTextView) findViewById(R.id.et_dob);
        et_pet_age = (EditText) findViewById(R.id.et_pet_age);
        et_pet_type = (EditText) findViewById(R.id.et_pet_type);
        et_breed = (EditText) findViewById(R.id.et_breed);
        date_pick = (ImageView) findViewById(R.id.date_pick);
        save_pet = (Button) findViewById(R.id.save_pet);
        add_another = (Button) findViewById(R.id.add_another);
        pet_imageView_round = (ImageView) findViewById(R.id.pet_imageView_round);
        relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
        // Color.parseColor throws IllegalArgumentException if GeneralValues.header is not a colour
        // string it can parse.
        relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));
        tv_save=(TextView)findViewById(R.id.tv_save);
        tv_back=(TextView)findViewById(R.id.tv_back);
        // The age field is read-only because showDate fills it from the chosen birth date.
        et_pet_age.setEnabled(false);
        date_pick.setOnClickListener(this);
        et_dob.setOnClickListener(this);
        save_pet.setOnClickListener(this);
        pet_imageView_round.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        add_another.setOnClickListener(this);
        // The calendar is read only here, so the picker opens on the day this screen was created,
        // however long it stays open.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Does nothing when no view has focus, because the window token needed to hide the keyboard
     * comes from the focused view.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back and save labels, the photo, both date controls and both
        // bottom buttons, told apart by view id.
        switch (v.getId()) {
            case R.id.tv_back:
                
                // "Back" closes the screen, while "Cancel" leaves edit mode and returns to the
                // read-only view.
                if(tv_back.getText().equals("Back")){
                  finish();
                }
                else if(tv_back.getText().equals("Cancel")){
                    // Locks the fields, hides save_pet and sets tv_save back to "Edit", so the
                    // next tap on it unlocks the form again; the preview is then reloaded from
                    // url, replacing any newly picked image on screen.
                    tv_back.setText("Back");
                    et_pet_name.setEnabled(false);
                    et_dob.setEnabled(false);
                    date_pick.setOnClickListener(null);
                    et_breed.setEnabled(false);
                    et_pet_type.setEnabled(false);
                    save_pet.setVisibility(View.GONE);    
                    date_pick.setOnClickListener(null);
                    tv_save.setText("Edit");  
                   
                    imgLoader.DisplayImage(url,pet_imageView_round);                              
                }                   
                break;
            
            case R.id.tv_save:
                
              // Parts are added in this order: token, name, age, type, dob, the optional image,
              // then breed. Each value is trimmed, and empty fields are sent as empty strings, not
              // left out.
              if(tv_save.getText().equals("Save")){
                  buttonClick = "submit";
                  MultipartEntity multipartEntity = new MultipartEntity(
                          HttpMultipartMode.BROWSER_COMPATIBLE);

                  try {
                      multipartEntity.addPart("token", new StringBody(this.Token));
                      multipartEntity.addPart("name", new StringBody(et_pet_name.getText().toString().trim()));
                      multipartEntity.addPart("age", new StringBody(et_pet_age.getText().toString().trim()));
                      multipartEntity.addPart("type", new StringBody(et_pet_type.getText().toString().trim()));
                      multipartEntity.addPart("dob", new StringBody(et_dob.getText().toString().trim()));
                      // The image part is added only once a captured or picked photo was saved to
                      // petImageFile. Otherwise the profile is sent without an image field.
                      if (petImageFile != null)
                          multipartEntity.addPart("image", new FileBody(petImageFile));
                      multipartEntity.addPart("breed", new StringBody(et_breed.getText().toString().trim()));
                  } catch (UnsupportedEncodingException e) {
                      e.printStackTrace();
                  }
                  // The upload runs on a background thread, and the reply is handled in
                  // Pet_Profile__Save_Async.onPostExecute.
                  new Pet_Profile__Save_Async(multipartEntity).execute();
                    
                }
                else if(tv_save.getText().equals("Edit")){
                    // Unlocks the fields, turns save_pet into a red delete button and relabels the
                    // header so the next taps mean Update and Cancel.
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
                }
                else if(tv_save.getText().equals("Update")){
                    // Builds the same form as Save plus pet_id, and sends it to the update
                    // endpoint through Pet_Profile__Update_Async.
                    MultipartEntity multipartEntity = new MultipartEntity(
                            HttpMultipartMode.BROWSER_COMPATIBLE);

                    try {
                        multipartEntity.addPart("token", new StringBody(this.Token));
                        multipartEntity.addPart("pet_id", new StringBody(this.pet_Id));
                        multipartEntity.addPart("name", new StringBody(et_pet_name.getText().toString().trim()));
                        multipartEntity.addPart("age", new StringBody(et_pet_age.getText().toString().trim()));
                        multipartEntity.addPart("type", new StringBody(et_pet_type.getText().toString().trim()));
                        multipartEntity.addPart("dob", new StringBody(et_dob.getText().toString().trim()));
                        if (petImageFile != null)
                            multipartEntity.addPart("image", new FileBody(petImageFile));
                        multipartEntity.addPart("breed", new StringBody(et_breed.getText().toString().trim()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    new Pet_Profile__Update_Async(multipartEntity).execute();
                    
                }
                break;
                
            case R.id.pet_imageView_round:
                // Both branches open the photo chooser; with roundImageClick set, the form also
                // enters edit mode at once, so the new photo can be sent with Update.
                if(roundImageClick){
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
                    
                }
                else{
                takeImageMethod();
                }
                break;

            // The birth date text and the calendar icon both open the same picker.
            case R.id.et_dob:
            case R.id.date_pick:
                setDate();
                break;

            case R.id.save_pet:
                // save_pet has two roles: in edit mode it deletes the profile after a confirm
                // dialog, and in create mode it submits the same form as tv_save's Save.
                if (save_pet.getText().equals("Delete Profile")) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("Confirm Delete...");
                    alertDialog.setMessage("Are you sure you want to delete this profile?");
                    alertDialog.setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The delete request is sent only when YES is chosen; NO just
                                    // closes the dialog.
                                    new Delete_pet_Asyc().execute();
                                }
                            });

                    alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                } else if (save_pet.getText().equals("Save Pet")) {
                    buttonClick = "submit";
                    MultipartEntity multipartEntity = new MultipartEntity(
                            HttpMultipartMode.BROWSER_COMPATIBLE);

                    try {
                        multipartEntity.addPart("token", new StringBody(this.Token));
                        multipartEntity.addPart("name", new StringBody(et_pet_name.getText().toString().trim()));
                        multipartEntity.addPart("age", new StringBody(et_pet_age.getText().toString().trim()));
                        multipartEntity.addPart("type", new StringBody(et_pet_type.getText().toString().trim()));
                        multipartEntity.addPart("dob", new StringBody(et_dob.getText().toString().trim()));
                        if (petImageFile != null)
                            multipartEntity.addPart("image", new FileBody(petImageFile));
                        multipartEntity.addPart("breed", new StringBody(et_breed.getText().toString().trim()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    new Pet_Profile__Save_Async(multipartEntity).execute();
                }
                break;
                // Sends the same form as Save, but buttonClick makes a successful reply open a
                // fresh copy of this screen for the next pet instead of the completion screen.
                case R.id.add_another:
                    buttonClick="add_another";
                    MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                    try {
                        multipartEntity.addPart("token", new StringBody(this.Token));
                        multipartEntity.addPart("name", new StringBody(et_pet_name.getText().toString().trim()));
                        multipartEntity.addPart("age", new StringBody(et_pet_age.getText().toString().trim()));
                        multipartEntity.addPart("type", new StringBody(et_pet_type.getText().toString().trim()));
                        multipartEntity.addPart("dob", new StringBody(et_dob.getText().toString().trim()));
                        if (petImageFile != null)
                            multipartEntity.addPart("image", new FileBody(petImageFile));
                        multipartEntity.addPart("breed", new StringBody(et_breed.getText().toString().trim()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    new Pet_Profile__Save_Async(multipartEntity).execute();
                    
            break;
        }
    }


    /**
     * Shows a dialog with camera, gallery and cancel buttons. Because touches outside are ignored,
     * the user must press one of them, and each button closes the dialog.
     */
    private void takeImageMethod() {


        final Dialog dialog = new Dialog(Signup_addpet.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.customdialog);

        Button take_Photo = (Button) dialog.findViewById(R.id.take_Photo);
        Button choose_Photo = (Button) dialog.findViewById(R.id.choose_Photo);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);

        take_Photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera intent starts before the dialog is dismissed; the result arrives
                // later in onActivityResult.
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

    /**
     * Returns the DATA column of the first row the content resolver gives for the URI, or falls
     * back to the URI's own path when the query returns no cursor.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
        }
        return result;
    }

    /**
     * Makes a target file URI first so the camera writes a full-size photo there, then starts the
     * camera with request code 111.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        // With no folder for the picture (e.g. storage may not be written) the camera is not started.
        if (fileUri == null) {
            Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // With EXTRA_OUTPUT set, the photo is read back from fileUri on return, not from the
        // result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

    }

    /**
     * Opens an image-only picker under request code 100; the chosen item's URI comes back in the
     * result intent's data.
     */
    private void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 100);
    }

    /**
     * Holds the camera's target URI or the last picked URI. It is saved in the instance state
     * because the activity can be recreated while the camera is open, and onActivityResult needs
     * it afterwards.
     */
    private Uri fileUri;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target so a result delivered after recreation can still find the
        // photo.
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    /**
     * The last decoded and rotated photo, shown in the preview and written to disk. petImageFile
     * is the saved copy that the upload branches attach.
     */
    Bitmap rotatedBitmap;
    File petImageFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results are told apart by result code: OK loads the photo, CANCELED and any other
        // code only show a toast.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                try {
                    // Camera photos go through getThumbnail, which downsamples them. If
                    // getThumbnail returns null, createBitmap throws, and the catch below shows
                    // the failure toast.
                    Bitmap bitmap = getThumbnail(fileUri);
                    Matrix matrix = new Matrix();
                    // For a camera file, orientation is read from the EXIF tag of the file at
                    // fileUri's path.
                    matrix.postRotate(getImageOrientation(fileUri.getPath(), fileUri,true));
                    rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // Every pick overwrites the same Test1.jpg. petImageFile is the file that is
                    // actually uploaded, and the preview shows the same rotated bitmap.
                    petImageFile = savebitmap(rotatedBitmap, "Test1");
                    pet_imageView_round.setImageBitmap(rotatedBitmap);
                } catch (Exception e) {
                    Toast.makeText(this, "Failed to Get Image Due to Memory Issue",Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            // fileUri now holds the picked content URI; the next camera capture replaces it with a
            // new file URI.
            fileUri = data.getData();

            Log.e("fileUri ", "--->" + fileUri);

            try {
                // Gallery images are decoded at full size, not through getThumbnail, so a large
                // picture can run out of memory and reach the catch below.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        getContentResolver(), fileUri);
                Log.e("bitmap ", "--->" + bitmap);
                Matrix matrix = new Matrix();
                // For picked images, orientation comes from the MediaStore orientation column,
                // because a content URI's path is not a readable file path for ExifInterface.
                matrix.postRotate(getImageOrientation(fileUri.getPath(), fileUri,false));
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                petImageFile = savebitmap(rotatedBitmap, "Test1");
                pet_imageView_round.setImageBitmap(rotatedBitmap);
            } catch (Exception e) {
                Toast.makeText(this, "Failed to Get Image Due to Memory Issue",Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Returns null when getOutputMediaFile cannot provide a path, which captureImage checks before
     * starting the camera.
     */
    public Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type);
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Builds a path named IMG_ plus a yyyyMMdd_HHmmss time stamp with a .jpg ending, inside an
     * In_Touch folder under the public Pictures directory. Only the folder is created here; the
     * file itself is left to the camera.
     */
    private static File getOutputMediaFile(int type) {

        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "In_Touch");
        File mediaFile = null;
        // mkdirs is tried only when the folder is missing. If it fails, mediaFile stays null and
        // the caller sees no path.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("In_Touch",
                    "Oops! Failed create .In_Touch directory");
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(new Date());

            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "IMG_" + timeStamp + ".jpg");
            }
        }
        return mediaFile;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // the picker's month is zero-based
            showDate(selectedYear, selectedMonth + 1, selectedDay);

        }
    };

    /**
     * Dialog id 999 is the only id onCreateDialog maps to a date picker. Because showDialog
     * manages the dialog, it is built once and reused on later opens.
     */
    public void setDate() {
        showDialog(999);
    }

    /**
     * Receives a month from 1 to 12 and writes the date as month/day/year with no zero padding. It
     * also fills the age field from the same date.
     */
    private void showDate(int year, int month, int day) {
        if(getAge(day, month,year)!="")
        {
        et_dob.setText(new StringBuilder().append(month).append("/")
                .append(day).append("/").append(year));
        }else{
            et_dob.setText("");
        }
        et_pet_age.setText(getAge(day, month, year));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than 999 returns null, so no dialog is shown.
        Dialog dialog = null;

        if (id == 999) {
            dialog = new DatePickerDialog(this, myDateListener, year, month, day);
            ((DatePickerDialog) dialog).getDatePicker().setMaxDate(System.currentTimeMillis());
        }

        return dialog;
    }
    /**
     * Builds a Joda LocalDate with a 1-based month, the reason myDateListener adds one, and
     * measures years, months and days up to today. Under a year, months are shown only if non-zero
     * and days always; from a year on, days are dropped. For example, 0y 0m 5d gives "5 Day(s)",
     * 0y 2m 3d gives "2 Month(s) 3 Day(s)", 3y 0m 10d gives "3 Yrs", and 3y 4m 10d gives "3 Yrs 4
     * Month(s)".
     */
    public String getAge(int _day, int _month, int _year){
        LocalDate birthdate = new LocalDate(_year, _month, _day);
        LocalDate now = new LocalDate();
        // yearMonthDay keeps weeks folded into days, so 17 days stay "17 Day(s)" instead of
        // becoming weeks.
        Period period = new Period(birthdate, now, PeriodType.yearMonthDay());
        System.out.println(period.getDays());
        System.out.println(period.getMonths());
        System.out.println(period.getYears());
        int day=period.getDays();
        int month=period.getMonths();
        int year=period.getYears();
        String age="";
        if(period.getYears()==0){
            if(period.getMonths()==0){                
                age = Integer.toString(day)+" Day(s)";
            }else{
                age = Integer.toString(month)+" Month(s) "+Integer.toString(day)+" Day(s)";
            }
            
        }else{
            if(period.getMonths()==0){
                age = Integer.toString(year)+" Yrs";
            }else{
                age = Integer.toString(year)+" Yrs "+Integer.toString(month)+" Month(s)";
            }
        }
        
        return age;
        } 
    
    /**
     * Turns an orientation into degrees of clockwise rotation for the Matrix. EXIF codes
     * (ROTATE_90, ROTATE_180 and ROTATE_270, which are 6, 3 and 8) and MediaStore degree values
     * (90, 180, 270) never collide, so one switch handles both sources. Anything else, including
     * NORMAL and the -1 from getOrientation, leaves the result at 0.
     */
    public int getImageOrientation(String imagePath,Uri uri,Boolean readExif){
        int rotate = 0;
        try {

             File imageFile = new File(imagePath); 

             // The ExifInterface is built only when EXIF is asked for, so the gallery path never
             // needs a real file at imagePath.
             ExifInterface exif = readExif ? new ExifInterface(imageFile.getAbsolutePath()) : null;
             int orientation = 1;
             if(readExif){
                  orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
             }else{
                  orientation =  getOrientation(this, uri);
             }
             Log.e("rotation angle", "="+orientation);

             switch (orientation) {
             case ExifInterface.ORIENTATION_ROTATE_270:
             rotate = 270;
             break;
             case ExifInterface.ORIENTATION_ROTATE_180:
             rotate = 180;
             break;
             case ExifInterface.ORIENTATION_ROTATE_90:
             rotate = 90;
             break;

             case 270:
             rotate = 270;
             break;
             case 180:
             rotate = 180;
             break;
             case 90:
             rotate = 90;
             break;

             }

        } catch (IOException e) {
        e.printStackTrace();
        }
        return rotate;
    }
    
    /**
     * Queries only the orientation column for the URI and returns its value in degrees, or -1 when
     * the query does not return exactly one row.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
                null, null, null);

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
     * Compresses the bitmap to JPEG at quality 40 in memory, then writes it as filename.jpg in the
     * root of external storage. The same file is overwritten on every call, because
     * FileOutputStream truncates an existing file.
     */
    private File savebitmap(Bitmap bitmap, String filename) {
        File f = null;
        try {
             ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

             f = new File(Environment.getExternalStorageDirectory() + File.separator + filename + ".jpg");
             // createNewFile returns false when the file already exists; the write below replaces
             // its contents either way.
             f.createNewFile();
             //write the bytes in file
             FileOutputStream fo = new FileOutputStream(f);
             // The stream is closed in finally, so a failed write does not leave the file handle
             // open.
             try {
                 fo.write(bytes.toByteArray());
             } finally {
                 fo.close();
             }

        } catch (IOException e) {
             e.printStackTrace();
        }
        return f.getAbsoluteFile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the drawable drops the view's reference to the last preview bitmap.
        pet_imageView_round.setImageDrawable(null);
    }

        private ImageLoader imgLoader;
    
   
 /**
  * Decodes in two passes over the same URI. The first pass, with inJustDecodeBounds, reads only
  * the dimensions without allocating pixels; the stream is then reopened, because the first pass
  * has consumed it, and decoded with a power-of-two sample size. For a 3000x4000 photo, 4000/200 =
  * 20, which rounds down to 16, so the bitmap comes out about 187x250.
  */
 public Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException {
        InputStream input = this.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither=true;//optional
        onlyBoundsOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();

        // The decoder reports -1 for a stream it cannot read as an image, and null is returned.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;

        // originalSize / 200 is integer division before it becomes a double, so 450 gives 2.0, not
        // 2.25. Images whose longer side is 200 pixels or less keep a ratio of 1.0.
        double ratio = (originalSize > 200) ? (originalSize / 200) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither=true;//optional
        bitmapOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
        
        input=this.getContentResolver().openInputStream(uri);
        Bitmap bitmapNew = BitmapFactory.decodeStream(input, null, bitmapOptions);     
        input.close();                                 
        return bitmapNew;
    }
    /**
     * Rounds the ratio down to a power of two, the sample sizes the decoder honours exactly: 20
     * gives 16 and 7 gives 4. A ratio below 1 floors to 0, and 1 is returned instead.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0)
            return 1;
        else
            return k;
    }


    /**
     * The system back key only shows a reminder. This screen is left through tv_back's "Back" or
     * after a successful request.
     */
    @Override
    public void onBackPressed() {                
      Toast.makeText(Signup_addpet.this, "Please complete profile",
                Toast.LENGTH_LONG).show();
        
    }
    
    /**
     * Sends the edited profile as multipart to the update URL. On "success" it toasts the message
     * and replaces this screen with PetListing; on status "0" it shows a warning that cannot be
     * dismissed except by OK; otherwise it toasts the server's message.
     */
    class Pet_Profile__Update_Async extends AsyncTask<Void, Void, JSONObject> {
        String mResult = null;
        InputStream mInputStreamis = null;
        /**
         * Set to 2 when no response stream is returned and to 3 when the reply is empty or cannot
         * be parsed.
         */
        int checkResponse = 0;
        ContainerClass sSetconnection = new ContainerClass();
        MultipartEntity multipartEntity = null;

        Pet_Profile__Update_Async(MultipartEntity multipartEntity) {
            this.multipartEntity = multipartEntity;
        }

        @Override
        protected void onPreExecute() {
            // The loader stays up until onPostExecute hides it, on the UI thread.
            ContainerClass.viewProgressVisible(Signup_addpet.this, getString(R.string.Loader_Wait));
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject jObj = null;
            String mUrl = GeneralValues.WB_URL_multipart_PetProfile_Update;
            try {
                mInputStreamis = sSetconnection.connectionEstablished(mUrl,
                        multipartEntity);
                if (mInputStreamis != null) {
                    mResult = sSetconnection
                            .converResponseToString(mInputStreamis);
                    // An empty reply leaves jObj null, which makes onPostExecute fall into its
                    // noAnswer toast.
                    if (!mResult.equals("")) {
                        jObj = new JSONObject(mResult);
                    } else {
                        checkResponse = 3;
                    }
                } else {
                    checkResponse = 2;
                }

            } catch (Exception e) {
                checkResponse = 3;
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject jObj) {
            // The loader is hidden before the reply is parsed, so it goes away on every outcome,
            // errors included.
            ContainerClass.viewProgressGone();
            try {
                Log.i("Result", "" + jObj);
                // A null or malformed response throws here and is caught below, which shows
                // noAnswer. The loader is already hidden by that point.
                JSONObject data = jObj.getJSONObject("data");
                String status = data.getString("status");
                if (status.equals("success")) {
                    Toast.makeText(Signup_addpet.this.getApplication(),
                            data.getString("message"), Toast.LENGTH_LONG)
                            .show();
                    Intent petListing = new Intent(Signup_addpet.this,
                            PetListing.class);
                    Signup_addpet.this.startActivity(petListing);
                    Signup_addpet.this.finish();

                } else if (status.equals("0")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(Signup_addpet.this).create();
                    alertDialog.setTitle("Warning");
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(data.getString("message"));
                    alertDialog.setIcon(R.mipmap.app_icon);
                    alertDialog.setButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,                  int which) {
                            // OK finishes this screen and then moves the whole task to the
                            // background.
                            finish();
                            moveTaskToBack(true);
                        }
                    });
                    alertDialog.show();
                } else {
                    Toast.makeText(Signup_addpet.this.getApplication(),
                            data.getString("message"), Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
                Toast.makeText(Signup_addpet.this.getApplication(), R.string.noAnswer,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Sends a new pet profile as multipart to the pet profile URL. The reply handling matches the
     * update task, except that success leads to the next signup step chosen by buttonClick.
     */
    class Pet_Profile__Save_Async extends AsyncTask<Void, Void, JSONObject> {
        String mResult = null;
        InputStream mInputStreamis = null;
        int checkResponse = 0;
        ContainerClass sSetconnection = new ContainerClass();
        MultipartEntity multipartEntity = null;

        Pet_Profile__Save_Async(MultipartEntity multipartEntity) {
            this.multipartEntity = multipartEntity;
        }

        @Override
        protected void onPreExecute() {
            ContainerClass.viewProgressVisible(Signup_addpet.this, getString(R.string.Loader_Wait));
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject jObj = null;
            // Same request and response handling as the update task; only the URL differs.
            String mUrl = GeneralValues.WB_URL_multipart_PetProfile;
            try {
                mInputStreamis = sSetconnection.connectionEstablished(mUrl,
                        multipartEntity);
                if (mInputStreamis != null) {
                    mResult = sSetconnection
                            .converResponseToString(mInputStreamis);
                    if (!mResult.equals("")) {
                        jObj = new JSONObject(mResult);
                    } else {
                        checkResponse = 3;
                    }
                } else {
                    checkResponse = 2;
                }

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
                Log.i("Result", "" + jObj);
                // A null reply or one without a data object throws here, and the catch shows
                // noAnswer.
                JSONObject data = jObj.getJSONObject("data");
                if (data.getString("status").equals("success")) {

                    // "add_another" restarts this activity with an empty form and skips the toast.
                    // Any other value shows the message and goes on to Signup_Complete.
                    if(buttonClick.equalsIgnoreCase("add_another")){
                        Intent Add_another = new Intent(Signup_addpet.this,
                                Signup_addpet.class);
                        Signup_addpet.this.startActivity(Add_another);
                        // finish closes the filled-in form, so only the fresh copy remains.
                        Signup_addpet.this.finish();
                    }else{
                    Toast.makeText(Signup_addpet.this.getApplication(),
                            data.getString("message"), Toast.LENGTH_LONG).show();
                    Intent signupComplete = new Intent(Signup_addpet.this,
                            Signup_Complete.class);
                    Signup_addpet.this.startActivity(signupComplete);
                    Signup_addpet.this.finish();
                    }


                } else {
                    Toast.makeText(Signup_addpet.this.getApplication(),
                            data.getString("message"), Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
                Toast.makeText(Signup_addpet.this.getApplication(), R.string.noAnswer,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
    

    /**
     * Deletes the pet through the general JSON endpoint instead of a multipart form, sending a
     * wrapper with data holding token and pet_id, the action name, and status "Request".
     */
    class Delete_pet_Asyc extends AsyncTask<Void, Void, JSONObject> {
        String mResult = null;
        InputStream mInputStreamis = null;
        int checkResponse = 0;
        ContainerClass sSetconnection = new ContainerClass();

        @Override
        protected void onPreExecute() {
            ContainerClass.viewProgressVisible(Signup_addpet.this, getString(R.string.Loader_Wait));
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            // The request body is built on the background thread. If a put fails, the partly
            // filled wrapper is still sent.
            JSONObject json = new JSONObject();
            JSONObject mjson = new JSONObject();
            try {
                json.put("token", Token);
                json.put("pet_id", pet_Id);
                mjson.put("data", json);
                mjson.put("action", "RequestDeletePetProfile");
                mjson.put("status", "Request");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            JSONObject jObj = null;
            // Delete uses the shared WB_URL, and the action field in the body selects the
            // operation.
            String mUrl = GeneralValues.WB_URL;
            try {
                // the request body carries the session token, so only the action is logged
                Log.i("Json--->", "" + mjson.optString("action"));
                mInputStreamis = sSetconnection.connectionEstablished(mUrl,
                        mjson);
                if (mInputStreamis != null) {
                    mResult = sSetconnection
                            .converResponseToString(mInputStreamis);
                    if (!mResult.equals("")) {
                        jObj = new JSONObject(mResult);
                    } else {
                        checkResponse = 3;
                    }
                } else {
                    checkResponse = 2;
                }

            } catch (Exception e) {
                // Any network or parse failure leaves jObj null, and onPostExecute then shows
                // noAnswer.
                checkResponse = 3;
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject jObj) {
            // The loader is hidden first so it disappears whatever the reply holds.
            ContainerClass.viewProgressGone();
            try {
                Log.i("Result", "" + jObj);
                JSONObject data = jObj.getJSONObject("data");
                // On success the user goes to PetListing and this screen closes; otherwise the
                // server's message is shown and the form stays open.
                if (data.getString("status").equals("success")) {
                    Toast.makeText(Signup_addpet.this.getApplication(),
                            data.getString("message"), Toast.LENGTH_LONG)
                            .show();
                    Intent petListing = new Intent(Signup_addpet.this,
                            PetListing.class);
                    Signup_addpet.this.startActivity(petListing);
                    Signup_addpet.this.finish();
                } else {
                    Toast.makeText(Signup_addpet.this.getApplication(),
                            data.getString("message"), Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
                Toast.makeText(Signup_addpet.this.getApplication(), R.string.noAnswer,
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    
    
}

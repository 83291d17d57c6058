/*
 * Screen for booking a pet appointment. On creation it fills the appointment-type list from clinic
 * JSON cached in shared preferences. It then starts a background request for the owner's pets and
 * contact details, which fills the pet lists and the read-only fields. The user picks a type,
 * date, time and pet through dialogs. The book button checks those four fields in order, builds a
 * multipart form (with a camera image when fileUri is set) and posts it in a second background
 * task, which on success opens the appointment listing and closes this screen.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.MyCustomEditText;
import com.velvivan.Utilities.MyCustomTextView;
import com.velvivan.Utilities.MyExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all of its own views; onClick tells them apart by view id, so one
 * view id has one branch only.
 */
public class BookAppointment extends Activity implements View.OnClickListener {
    MyCustomTextView tv_back;
    MyCustomTextView appointment_select_type, request_date, request_time, request_email, appointment_name, appointment_select_pet;
    MyCustomEditText appointment_cell, appointment_phone;
    MyCustomTextView tv_appointment;
    ImageView appointment_select_type_icon, request_date_icon, request_time_icon, appointment_select_pet_icon;
    Button book_appointment;
    /**
     * Filled only by parseJson from the cached clinic JSON; the type dialog shows this list as is,
     * so an empty list gives a dialog with just the title and cancel.
     */
    ArrayList<String> appointmnt_type_list = new ArrayList<>();
    /**
     * Parallel to pet_ids: both are appended together, one pet at a time, in
     * GetDataForBookAppointment.onPostExecute, so index i of each names the same pet. The pet
     * dialog relies on this to turn a chosen name into its id.
     */
    ArrayList<String> pet_names = new ArrayList<>();
    ArrayList<String> pet_ids = new ArrayList<>();
    RelativeLayout relativeHeader1;
    /**
     * Re-read from the same preference key in several places; "Token" and "JsonData" are the only
     * keys read here.
     */
    SharedPreferences spf;
    //Date and Time Picker
    private DatePickerDialog datePickerDialog;
    /**
     * Pattern "MMM-dd-yyyy" with Locale.US, so the month is always an English three-letter
     * abbreviation whatever the device language; this text is sent as the date.
     */
    private SimpleDateFormat dateFormatter;
    // Dialog id used to show the TimePicker dialog
    static final int TIME_DIALOG_ID = 1111;
    // These integer values are used to store TimePicker hour & minute value.
    private int hour;
    /**
     * Start at 0 and are only changed by timePickerListener; onCreateDialog builds the picker from
     * them.
     */
    private int minute;
    /**
     * selected_id is set only by the pet dialog, together with the pet text that validation
     * checks, so a non-empty pet field implies a pet id is available.
     */
    String date, time, strName_Pet, appoint_type, selected_id, num;
    //Image capture
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 111;
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Set by captureImage before the camera starts; when non-null at booking time the file it
     * points to is attached as "image_app".
     */
    private Uri fileUri;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_appointment);
        // Exception Handling
        //-----------------------------------------------
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(
                BookAppointment.this, SplashScreen.class));
        //--------------------------------------------------
        //Default Shared Prefrences Initialised
        spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), MODE_PRIVATE);
        // With no stored data the default "" makes the JSONObject constructor in parseJson throw
        // JSONException, which is caught, so the type list stays empty rather than crashing.
        String JsonData = spf.getString("JsonData", "");
        parseJson(JsonData);
        //All Initialization
        init();
        //Setting main screen header and button color
        relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
        // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse, so
        // GeneralValues.header and buttons must hold valid colour text.
        relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));
        // Needs init() to have run first, since book_appointment is only assigned there.
        book_appointment.setBackgroundColor(Color.parseColor(GeneralValues.buttons));
        //Datepicker Initialization
        dateFormatter = new SimpleDateFormat("MMM-dd-yyyy", Locale.US);
        // The date dialog is built once with today's date as its start and reused by every click
        // on the date field or icon.
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based just like Calendar.MONTH, so it passes straight
                // through; only the date part of newDate is formatted.
                newDate.set(year, monthOfYear, dayOfMonth);
                request_date.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // Started after init() because onPostExecute writes into the views found there.
        new GetDataForBookAppointment().execute();
    }

    // On Parsing of JsonData
    private void parseJson(String JsonData) {
        // Reads clinicDetail.plans; a missing key throws before the loop, leaving the list empty.
        try {
            JSONObject data = new JSONObject(JsonData);
            Log.e("data", "" + data);
            JSONArray details = data.getJSONObject("clinicDetail").getJSONArray("plans");
            for (int i = 0; i < details.length(); i++) {
                // Each element is stored by toString(), so a plain string element such as
                // "Checkup" shows as Checkup, while an object element would show as its whole JSON
                // text.
                appointmnt_type_list.add(details.get(i).toString());
                Log.e("type", appointmnt_type_list.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Initalization Methods
    private void init() {
        // Each cast must match the widget type in the book_appointment layout or findViewById's
        // result fails with ClassCastException here.
        tv_back = (MyCustomTextView) findViewById(R.id.tv_back);
        appointment_select_type = (MyCustomTextView) findViewById(R.id.appointment_select_type);
        request_date = (MyCustomTextView) findViewById(R.id.request_date);
        request_time = (MyCustomTextView) findViewById(R.id.request_time);
        request_email = (MyCustomTextView) findViewById(R.id.request_email);
        appointment_name = (MyCustomTextView) findViewById(R.id.appointment_name);
        appointment_cell = (MyCustomEditText) findViewById(R.id.appointment_cell);
        appointment_select_pet = (MyCustomTextView) findViewById(R.id.appointment_select_pet);
        appointment_phone = (MyCustomEditText) findViewById(R.id.appointment_phone);
        tv_appointment = (MyCustomTextView) findViewById(R.id.tv_appointment);
        appointment_select_type_icon = (ImageView) findViewById(R.id.appointment_select_type_icon);
        request_date_icon = (ImageView) findViewById(R.id.request_date_icon);
        request_time_icon = (ImageView) findViewById(R.id.request_time_icon);
        appointment_select_pet_icon = (ImageView) findViewById(R.id.appointment_select_pet_icon);
        book_appointment = (Button) findViewById(R.id.book_appointment);
        //onClick Listners
        appointment_select_type.setOnClickListener(this);
        request_date.setOnClickListener(this);
        request_time.setOnClickListener(this);
        request_email.setOnClickListener(this);
        appointment_name.setOnClickListener(this);
        appointment_cell.setOnClickListener(this);
        appointment_select_pet.setOnClickListener(this);
        appointment_select_type_icon.setOnClickListener(this);
        request_date_icon.setOnClickListener(this);
        request_time_icon.setOnClickListener(this);
        appointment_select_pet_icon.setOnClickListener(this);
        book_appointment.setOnClickListener(this);
        tv_back.setOnClickListener(this);
    }

    // onClick Methods of Views
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Back Button
            case R.id.tv_back:
                // Opens the listing and finishes, so going back does not return to this form.
                Intent intent = new Intent(BookAppointment.this, Appointment_Listing.class);
                startActivity(intent);
                finish();
                break;
            case R.id.appointment_select_type:
            case R.id.appointment_select_type_icon:
                // Showing Appointment Type Listing in PopUp Window to Select
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                        BookAppointment.this);
                builderSingle.setTitle("Select Appointment Type:-");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                        BookAppointment.this,
                        android.R.layout.select_dialog_singlechoice, appointmnt_type_list);
                builderSingle.setNegativeButton("cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // A tap on an item of a setAdapter list dismisses the dialog by itself, so only
                // the cancel button needs an explicit dismiss.
                builderSingle.setAdapter(arrayAdapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String strName = arrayAdapter.getItem(which);
                                // The type field is only ever set from this list; validation later
                                // checks it is not blank.
                                appointment_select_type.setText(strName);
                            }
                        });
                builderSingle.show();
                break;
            case R.id.request_date:
            case R.id.request_date_icon:
                //Opening Date Picker View
                datePickerDialog.show();
                break;
            case R.id.request_time:
            case R.id.request_time_icon:
                //Opening Timer Picker Dialog
                showDialog(TIME_DIALOG_ID);
                break;
            case R.id.appointment_select_pet:
            case R.id.appointment_select_pet_icon:
                AlertDialog.Builder builderSingle1 = new AlertDialog.Builder(
                        BookAppointment.this);
                builderSingle1.setTitle("Select Pet Profile:-");
                final ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(
                        BookAppointment.this,
                        android.R.layout.select_dialog_singlechoice, pet_names);
                builderSingle1.setNegativeButton("cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builderSingle1.setAdapter(arrayAdapter1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                strName_Pet = arrayAdapter1.getItem(which);
                                appointment_select_pet.setText(strName_Pet);
                                // which is the item's position in pet_names, and the same position
                                // in the parallel pet_ids gives the id sent as pet_profile.
                                selected_id = pet_ids.get(which);
                            }
                        });
                builderSingle1.show();
                break;

            // Button To Book An Appointment for A Pet
            case R.id.book_appointment:
                //if validation will successfull then web service hit
                spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), MODE_PRIVATE);
                // Empty string when no token was stored; it is still sent.
                String Token = spf.getString("Token", "");
                // Fields are checked in the order type, date, time, pet; only the first blank one
                // gets focus and the mandatory error, and nothing is sent until all four are
                // filled. The phone field is optional.
                if (appointment_select_type.getText().toString().trim().isEmpty()) {
                    appointment_select_type.requestFocus();
                    appointment_select_type.setError(getResources().getString(R.string.fillMandatory));
                } else if (request_date.getText().toString().trim().isEmpty()) {
                    request_date.requestFocus();
                    request_date.setError(getResources().getString(R.string.fillMandatory));
                } else if (request_time.getText().toString().trim().isEmpty()) {
                    request_time.requestFocus();
                    request_time.setError(getResources().getString(R.string.fillMandatory));
                } else if (appointment_select_pet.getText().toString().trim().isEmpty()) {
                    appointment_select_pet.requestFocus();
                    appointment_select_pet.setError(getResources().getString(R.string.fillMandatory));
                } else {
                    date = request_date.getText().toString();
                    time = request_time.getText().toString();
                    appoint_type = appointment_select_type.getText().toString();
                    num = appointment_phone.getText().toString();
                    if (num == null) {
                        num = "";
                    }

                    // BROWSER_COMPATIBLE mode writes the form like a web browser form post; each
                    // part below is a named form field.
                    MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                    try {
                        // The StringBody constructor declares UnsupportedEncodingException; if it
                        // were thrown, the parts added so far would still be posted by the task
                        // below.
                        multipartEntity.addPart("token", new StringBody(Token));
                        multipartEntity.addPart("date", new StringBody(date));
                        multipartEntity.addPart("time", new StringBody(time));
                        multipartEntity.addPart("pet_profile", new StringBody(selected_id));
                        multipartEntity.addPart("appointm_type", new StringBody(appoint_type));
                        multipartEntity.addPart("homenumber", new StringBody(num));
                        // Constant marker, the same value the loading request puts in cat_type.
                        multipartEntity.addPart("cat_type", new StringBody("appointment"));

                        if (fileUri != null) {
                            // The path comes from getRealPathFromURI; for the file Uri made by
                            // captureImage the resolver returns no cursor and the Uri's own path
                            // is used.
                            File imageFile = new File(getRealPathFromURI(fileUri));
                            multipartEntity.addPart("image_app", new FileBody(imageFile));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The form is posted off the main thread; the result is handled in
                    // SaveAppointment_Async.onPostExecute.
                    new SaveAppointment_Async(multipartEntity).execute();
                }

                break;
        }
    }

    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIME_DIALOG_ID:
                // The last argument false puts the picker in 12-hour mode with AM/PM, matching
                // updateTime's output.
                return new TimePickerDialog(BookAppointment.this, timePickerListener, hour, minute, false);
        }
        return null;
    }

    // The callback received when the user "sets" the Time in the TimePickerDialog
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        // Saving the choice into hour and minute keeps it for anything that later builds the
        // picker from these fields.
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            hour = selectedHour;
            minute = selectedMinute;
            // Set current time into textview
            updateTime(hour, minute);
        }
    };

    // Pads a value below 10 with a leading zero
    private static String utilTime(int value) {

        // Example: 7 gives "07", 15 gives "15".
        if (value < 10)
            return "0" + String.valueOf(value);
        else
            return String.valueOf(value);
    }

    // Set time in 12hr format with AM/PM
    private void updateTime(int hours, int mins) {
        // Maps 0–23 to a 12-hour clock: 0 becomes 12 AM, 1–11 stay AM, 12 stays PM, 13–23 drop by
        // 12 and are PM. Example: 14 and 5 give "2:05 PM"; 0 and 30 give "12:30 AM". The hour is
        // not padded, the minutes are.
        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12) {
            timeSet = "PM";
        } else {
            timeSet = "AM";
        }

        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        // The left operand is a String, so the char ':' and ' ' are appended as characters, not
        // added as numbers.
        String aTime = String.valueOf(hours)
                + ':' + minutes + ' ' + timeSet;
        // This text is what the booking form sends as time.
        request_time.setText(aTime);
    }

    //** Dialog for User Choice To Take Picture Via Camera or Gallery
    private void showImageDialoge() {
        //Set Up Image Dialog Box Features
        final Dialog dialog = new Dialog(this);
        // No title bar and no cancel on outside touch, so the dialog is closed with one of its
        // three buttons.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.customdialog);
        Button take_Photo = (Button) dialog.findViewById(R.id.take_Photo);
        Button choose_Photo = (Button) dialog.findViewById(R.id.choose_Photo);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        take_Photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // captureImage sets fileUri before the dialog closes; the camera result comes back
                // with CAMERA_CAPTURE_IMAGE_REQUEST_CODE.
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

    // Opening Camera To Take Picture When Call
    private void captureImage() {
        // Using Implicit intent
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // start the image capture Intent by passing the file to save captured pic
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        // EXTRA_OUTPUT asks the camera app to write the full-size photo to that file instead of
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    // Picking Image From Gallery
    private void pickImage() {
        // Any image MIME type may be picked; the result comes back with request code 100.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 100);
    }

    /**
     * Creating file uri to store image
     */
    public Uri getOutputMediaFileUri(int type) {
        // Passes getOutputMediaFile's result to Uri.fromFile as is, including when it is null.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    // Setting Image File On Android Device
    private static File getOutputMediaFile(int type) {
        // An "In_Touch" folder inside the shared public Pictures directory; it is created on first
        // use, and null is returned if creating it fails.
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "In_Touch");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("In_Touch", "Oops! Failed create "
                        + ".In_Touch" + " directory");
                return null;
            }
        }
        // Second-level timestamp, so names sort by time; two captures in the same second map to
        // the same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        // MEDIA_TYPE_IMAGE is the only supported type; any other value returns null.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    //Getting Image rotation in degrees from the exif orientation
    public static int getImageOrientation(String imagePath) {
        // Stays 0 for normal, flipped, transposed or missing EXIF orientation and when the file
        // cannot be read. Example: ORIENTATION_ROTATE_90 gives 90.
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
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
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    // Getting Real Path for Image URI
    private String getRealPathFromURI(Uri contentURI) {
        @SuppressWarnings("deprecation")
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null)
            return contentURI.getPath();
        else {
            // Reads only the first row, since a single image Uri matches one row.
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }

    //Async Tasks ----------------------------------------------
    //Web service to get pets list and appointment details
    class GetDataForBookAppointment extends AsyncTask<Void, Void, JSONObject> {
        /**
         * checkResponse records the failure kind: 2 when no stream came back, 3 for an empty body
         * or an exception.
         */
        String mResult = null;
        InputStream mInputStreamis = null;
        int checkResponse = 0;
        ContainerClass sSetconnection = new ContainerClass();

        @Override
        protected void onPreExecute() {
            // The progress view shown here is hidden at the start of onPostExecute, whatever the
            // outcome.
            ContainerClass.viewProgressVisible(BookAppointment.this, getString(R.string.Loader_Wait));
        }

        @SuppressWarnings("deprecation")
        @Override
        protected JSONObject doInBackground(Void... arg0) {

            // Builds the envelope
            // {"data":{"token":…,"cat_type":"appointment"},"action":"RequestBookAppointment","status":"Request"},
            // with the action name telling the shared endpoint which request this is.
            JSONObject json = new JSONObject();
            JSONObject mjson = new JSONObject();

            try {
                spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), MODE_PRIVATE);
                String Token = spf.getString("Token", "");
                json.put("token", Token);
                json.put("cat_type", "appointment");
                mjson.put("data", json);
                mjson.put("action", "RequestBookAppointment");
                mjson.put("status", "Request");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String mUrl = GeneralValues.WB_URL;
            JSONObject jObj = null;
            try {
                Log.i("Json--->", "" + mjson.optString("action"));
                // Uses the JSONObject overload of connectionEstablished; the booking task uses the
                // multipart overload on a different URL.
                mInputStreamis = sSetconnection.connectionEstablished(mUrl,
                        mjson);
                if (mInputStreamis != null) {
                    mResult = sSetconnection
                            .converResponseToString(mInputStreamis);
                    // An empty body leaves jObj null rather than parsing, since new JSONObject("")
                    // would throw.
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
            }

            // Returns null when the connection gives no stream, the body is empty or parsing
            // throws. onPostExecute then fails on its first access to jObj, and its catch tells
            // the user the clinic did not answer.
            return jObj;

        }

        @Override
        protected void onPostExecute(JSONObject jObj) {

            ContainerClass.viewProgressGone();
            try {

                // Every key below is read with a throwing getter, so a missing or mistyped field
                // drops into the catch and shows the no-answer toast; pet lists may then hold the
                // pets read before the failure.
                JSONObject data = jObj.getJSONObject("data");
                Log.i("data", data.toString());

                String status = data.getString("status");
                String message = "";
                if (data.has("message"))
                    message = data.getString("message");
                if (status.equals("success")) {
                    JSONObject book_appoint = data.getJSONObject("book_appoint");
                    JSONArray details = book_appoint.getJSONArray("pet_profiles");
                    Log.e("details length", "" + details);
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject pet = details.getJSONObject(i);
                        // Ids are read as int and stored as text, so an id the server sends as
                        // non-numeric text makes getInt throw.
                        pet_ids.add(String.valueOf(pet.getInt("id")));
                        pet_names.add(pet.getString("name"));
                        Log.e("pet_names", pet_names.toString());
                    }
                    JSONObject owner_details = book_appoint.getJSONObject("owner_details");
                    request_email.setText(owner_details.getString("email"));
                    appointment_name.setText(owner_details.getString("name"));
                    // The cell and home number come from the server; the home number may be edited
                    // and is sent as homenumber.
                    appointment_cell.setText(owner_details.getString("phone"));
                    appointment_phone.setText(owner_details.getString("home_no"));
                    tv_appointment.setText(book_appoint.getString("page_text"));
                } else if (status.equals("0")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            BookAppointment.this).create();
                    alertDialog.setTitle("Warning");
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(data.getString("message"));
                    alertDialog.setIcon(R.mipmap.app_icon);
                    alertDialog.setButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                    moveTaskToBack(true);
                                }
                            });
                    alertDialog.show();
                } else if (message.startsWith("Please add a pet to")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            BookAppointment.this).create();
                    alertDialog.setTitle("Alert");
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(data.getString("message"));
                    alertDialog.setIcon(R.mipmap.app_icon);
                    alertDialog.setButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            });
                    alertDialog.show();

                }

            } catch (Exception e) {
                Toast.makeText(getApplication(), R.string.noAnswer, Toast.LENGTH_LONG).show();
            }
        }
    }

    //Save Appointment Service
    class SaveAppointment_Async extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Same fields as the loading task; checkResponse uses the same codes 2 and 3.
         */
        String mResult = null;
        InputStream mInputStreamis = null;
        int checkResponse = 0;
        ContainerClass sSetconnection = new ContainerClass();
        MultipartEntity multipartEntity;

        /**
         * The form is built on the main thread in onClick and only sent from here.
         */
        SaveAppointment_Async(MultipartEntity multipartEntity) {
            this.multipartEntity = multipartEntity;
        }

        @Override
        protected void onPreExecute() {
            ContainerClass.viewProgressVisible(BookAppointment.this, getString(R.string.Loader_Wait));
        }

        @SuppressWarnings("deprecation")
        @Override
        protected JSONObject doInBackground(Void... arg0) {

            // A separate endpoint for multipart bookings, unlike the JSON endpoint used for
            // loading.
            String mUrl = GeneralValues.WB_URL_multipart_Book_Appointment;
            JSONObject jObj = null;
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
                // A null jObj or a missing "data" or "status" throws here and is reported by the
                // catch as no answer.
                JSONObject data = jObj.getJSONObject("data");
                if (data.getString("status").equals("success")) {
                    // Shows the server's own success message, then opens the listing and finishes,
                    // so back does not return to the filled form.
                    Toast.makeText(getApplication(), data.getString("message"), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(BookAppointment.this, Appointment_Listing.class);
                    startActivity(intent);
                    finish();
                } else {
                    // On a refused booking the keyboard is hidden first, so the short toast with
                    // the server's reason is not covered by it.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            getWindow().getDecorView().getWindowToken(), 0);
                    Toast.makeText(BookAppointment.this, data.getString("message"),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplication(), R.string.noAnswer, Toast.LENGTH_LONG).show();
            }
        }
    }
    //--------------------------------------------------------------------
}

/*
 * Lets a user compose a pet journal entry (pet, date, entry type, time, notes and up to three
 * photos), upload it as a multipart form, and then either leave for the clinic screen or email it.
 * When the launching intent carries an existing journal, the same screen is shown read-only and
 * only emailing is offered. onCreate wires the views and starts GetDataForPetJournal, which fills
 * parallel id/name lists that the selection dialogs index by position. A photo tap sets imageSlot.
 * The camera or picker result is rotated upright, re-encoded to a fixed file for that slot, and
 * recorded in image11..13 and filePaths. The Save and Email buttons validate the form, set
 * onlySave, and post through Pet_Journal__Save_Async, whose onPostExecute reads onlySave to decide
 * how to finish.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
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
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velvivan.Model.Journal_Details;
import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.ImageLoader;
import com.velvivan.Utilities.MyCustomEditText;
import com.velvivan.Utilities.MyCustomTextView;
import com.velvivan.Utilities.MyExceptionHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are shared by click handlers, dialog callbacks, activity results and the two inner
 * AsyncTasks. Of these, only the tasks' doInBackground methods run off the main thread, and they
 * read Token and the prepared entity.
 */
public class MyPet_Journal extends Activity implements View.OnClickListener{
	
	private ImageView image1, image2, image3, journal_select_pet_icon, journal_date_icon, journal_entry_icon, journal_request_time_icon;
	private MyCustomTextView journal_select_pet, journal_date, journal_entry,journal_request_time, tv_back;
	private MyCustomEditText journal_notes;
	private LinearLayout image_row;
	private Button save_journal, add_photo, send_email;
	private RelativeLayout relativeHeader1;
	private SharedPreferences spf;
	/**
	 * selected_pet_id and selected_journal_id are the server ids picked in the dialogs. journal_id
	 * and pet_Id come from a journal passed in the intent. Token is read from preferences and sent
	 * with every request.
	 */
	private String selected_journal_id, selected_pet_id,Token,journal_id,pet_Id;
	/**
	 * journal_type and journal_ids are parallel lists, as are pet_names and pet_ids. Index i of
	 * the name list belongs to index i of the id list, because GetDataForPetJournal appends both
	 * in the same loop step.
	 */
	private ArrayList<String>journal_type= new ArrayList<String>(),journal_ids= new ArrayList<String>();
	private ArrayList<String>pet_names=new ArrayList<String>(), pet_ids= new ArrayList<String>();
	private SimpleDateFormat dateFormatter;
	private DatePickerDialog  datePickerDialog;
	/**
	 * imageSlot (1 to 3) tells onActivityResult which photo view and file fields the next camera
	 * or picker result fills. hour and minute start at 0, so the first time picker opens at 12:00
	 * AM.
	 */
	private int imageSlot = 0,hour, minute; 
	/**
	 * Passed to showDialog and matched in onCreateDialog.
	 */
	static final int TIME_DIALOG_ID = 1111;
	private Context context;
	/**
	 * For a camera capture this holds the file URI handed to the camera as EXTRA_OUTPUT. After a
	 * gallery pick it is replaced by the picker's content URI.
	 */
	private Uri fileUri1,fileUri2,fileUri3; // file url to store image/video
	/**
	 * The re-encoded JPEG copies written by savebitmap. A non-null field means that slot is added
	 * to the upload.
	 */
	private File image11,image12,image13;
	/**
	 * onlySave picks the ending of a successful upload. onlyMail is true only in read-only mode,
	 * where the email button sends directly with no upload.
	 */
	private Boolean onlySave=false,onlyMail=false;
	/**
	 * Absolute paths of the re-encoded copies, without duplicates. After a successful save they
	 * become the email attachments.
	 */
	private List<String> filePaths = new ArrayList<String>();
	private Boolean isJournalsaved;
	/**
	 * Class-level list, reassigned each time a stored journal is shown. It is filled through the
	 * ImageLoader calls and attached by the direct-email branch of onClick.
	 */
	static ArrayList<Uri> uris;	

	/**
	 * Request code for the camera. The picker uses 100 and the email chooser uses 1000, and
	 * onActivityResult tells them apart by these values.
	 */
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 111;
	/**
	 * The only type getOutputMediaFile accepts; any other value makes it return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	private ImageLoader imgLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypet_journal);

		// Reads from the app's private preferences file; Token is an empty string if it was never
		// stored.
		spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key),Activity.MODE_PRIVATE);
		Token=spf.getString("Token","");

		// Replaces the process-wide default uncaught-exception handler with a MyExceptionHandler
		// built from this activity and SplashScreen.class.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,SplashScreen.class));
		imgLoader=new ImageLoader(this, null);
		// init must run before the read-only branch below, because that branch reads the views
		// init looks up and clears the listeners init sets.
		init();

		// The presence of this extra switches the screen to read-only mode; without it the form
		// starts empty for a new entry.
		Journal_Details journal_detail=(Journal_Details) getIntent().getSerializableExtra("Single_Journal_Detail");
		if(journal_detail!=null){
			// Makes the email button send what is shown, skipping validation and upload.
			onlyMail=true;
			send_email.setText("Email My Vet");
			// The image row is shown so the stored photos loaded below are visible.
			image_row.setVisibility(View.VISIBLE);
			journal_id=journal_detail.getJournal_id();
			pet_Id=journal_detail.getPet_id();
			journal_select_pet.setText(journal_detail.getPet_name());
			journal_date.setText(journal_detail.getDate());
			journal_entry.setText(journal_detail.getType());
			journal_request_time.setText(journal_detail.getTime());
			journal_notes.setText(journal_detail.getNotes());
			// One fresh list is handed to all three DisplayImage calls and later attached as
			// EXTRA_STREAM by onClick. The logs print its size after each call.
			uris=new ArrayList<Uri>();
			imgLoader.DisplayImage(journal_detail.getImage_1(),image1, uris);
			Log.e("Size of Uris","="+uris.size());
			imgLoader.DisplayImage(journal_detail.getImage_2(),image2, uris);
			Log.e("Size of Uris","="+uris.size());
			imgLoader.DisplayImage(journal_detail.getImage_3(),image3, uris);
			Log.e("Size of Uris","="+uris.size());
			hideSoftKeyboard();
			// Focus is dropped and the field disabled, so the stored notes cannot be edited.
			journal_notes.setFocusable(false);
			journal_notes.setEnabled(false);
			// All field, icon and photo listeners are removed. Only tv_back and send_email still
			// respond in this mode.
			journal_select_pet.setOnClickListener(null);
			journal_date.setOnClickListener(null);
			journal_entry.setOnClickListener(null);
			journal_request_time.setOnClickListener(null);
			image1.setOnClickListener(null);
			image2.setOnClickListener(null);
			image3.setOnClickListener(null);
			journal_select_pet_icon.setOnClickListener(null);
			journal_date_icon.setOnClickListener(null);
			journal_entry_icon.setOnClickListener(null);
			journal_request_time_icon.setOnClickListener(null);
			// Adding photos and saving are hidden, so no new upload can start from a stored
			// journal.
			add_photo.setVisibility(View.GONE);
			save_journal.setVisibility(View.GONE);
			send_email.setOnClickListener(this);
		}

		relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
		// Color.parseColor throws IllegalArgumentException if GeneralValues.header is not a color
		// string it understands. The same applies to the button colors below.
		relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));

		save_journal.setBackgroundColor(Color.parseColor(GeneralValues.buttons));
		send_email.setBackgroundColor(Color.parseColor(GeneralValues.buttons));
		add_photo.setBackgroundColor(Color.parseColor(GeneralValues.buttons));

		// Locale.US keeps the digits ASCII on any device locale. The pattern prints the month
		// one-based with two digits, even though DatePicker reports it zero-based.
		dateFormatter = new SimpleDateFormat("MM-dd-yyyy", Locale.US);	
		Calendar newCalendar = Calendar.getInstance();
		// Built once here with today's date as its starting value. Each tap on the date field
		// shows this same dialog.
		datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				// Calendar.set(year, month, day) accepts the zero-based month as given and keeps
				// the current time of day; only the date is formatted.
				newDate.set(year, monthOfYear, dayOfMonth);
				journal_date.setText(dateFormatter.format(newDate.getTime()));
			}
		},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

		// The pet and journal-type lists start empty. Until this task's onPostExecute appends to
		// them, the selection dialogs show no rows.
		new GetDataForPetJournal().execute(); 	

	}

	/**
	 * Does nothing when no view has focus, since there is then no window token to pass.
	 */
	public void hideSoftKeyboard() {  
		if(getCurrentFocus()!=null) {  
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
		}  
	}  

	private void init()
	{
		journal_select_pet = (MyCustomTextView) findViewById(R.id.journal_select_pet);
		journal_date = (MyCustomTextView) findViewById(R.id.journal_date);
		journal_entry = (MyCustomTextView) findViewById(R.id.journal_entry);
		journal_request_time = (MyCustomTextView) findViewById(R.id.journal_request_time);
		tv_back = (MyCustomTextView) findViewById(R.id.tv_back);

		journal_select_pet_icon=(ImageView) findViewById(R.id.journal_select_pet_icon);
		journal_date_icon=(ImageView) findViewById(R.id.journal_date_icon);
		journal_entry_icon=(ImageView) findViewById(R.id.journal_entry_icon);
		journal_request_time_icon=(ImageView) findViewById(R.id.journal_request_time_icon);

		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);

		journal_notes=(MyCustomEditText) findViewById(R.id.journal_notes);
		image_row = (LinearLayout) findViewById(R.id.image_row);

		save_journal = (Button) findViewById(R.id.save_journal);
		add_photo = (Button) findViewById(R.id.add_photo);
		send_email = (Button) findViewById(R.id.send_email);
		
		// The email button is hidden only when the default preference "Email_journals" equals "0"
		// (ignoring case). A missing key yields "", so the button stays visible.
		if(PreferenceManager.getDefaultSharedPreferences(MyPet_Journal.this).getString("Email_journals", "").equalsIgnoreCase("0"))
		send_email.setVisibility(View.GONE);

		// Each field and its icon are given the same listener, and onClick handles both ids in one
		// case.
		journal_select_pet.setOnClickListener(this);
		journal_date.setOnClickListener(this);
		journal_entry.setOnClickListener(this);
		journal_request_time.setOnClickListener(this);
		
		journal_select_pet_icon.setOnClickListener(this);
		journal_date_icon.setOnClickListener(this);
		journal_entry_icon.setOnClickListener(this);
		journal_request_time_icon.setOnClickListener(this);

		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		save_journal.setOnClickListener(this);
		add_photo.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		send_email.setOnClickListener(this);

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.tv_back:
			onBackPressed();
			break;
			
		// Builds a single-choice list over pet_names. The tapped position also indexes pet_ids, so
		// the two lists must stay aligned.
		case R.id.journal_select_pet:
		case R.id.journal_select_pet_icon:
			final AlertDialog.Builder builderSingle1 = new AlertDialog.Builder(this);
			builderSingle1.setTitle("Select Pet:-");
			final ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice, pet_names);

			builderSingle1.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builderSingle1.setAdapter(arrayAdapter1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String strName = arrayAdapter1.getItem(which);
					journal_select_pet.setText(strName);
					// For example, tapping row 2 shows pet_names[2] and stores pet_ids[2]. The id,
					// not the shown text, is what the upload sends.
					selected_pet_id= pet_ids.get(which);	
				}
			});
			builderSingle1.show();

			break;
		case R.id.journal_date:
		case R.id.journal_date_icon:
			// Reuses the dialog built in onCreate.
			datePickerDialog.show();
			break;
		case R.id.journal_request_time:
		case R.id.journal_request_time_icon:
			// Activity-managed dialog: onCreateDialog runs on the first call and the dialog is
			// reused afterwards. The hour and minute at that first call set its starting time.
			showDialog(TIME_DIALOG_ID);
			break;
		case R.id.journal_entry:
		case R.id.journal_entry_icon:
			final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
			builderSingle.setTitle("Select Journal Type:-");
			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice, journal_type);

			builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String strName = arrayAdapter.getItem(which);
					journal_entry.setText(strName);
					// Same pairing as for pets: position which gives the shown type from
					// journal_type and the id from journal_ids.
					selected_journal_id= journal_ids.get(which);	
				}
			});
			builderSingle.show();

			break;
		case R.id.image1:
			// The slot must be set before the dialog opens, because the result arrives later in
			// onActivityResult and is routed by imageSlot alone.
			imageSlot=1;
			showImageDialoge();
			break;
		case R.id.image2:
			imageSlot=2;
			showImageDialoge();
			break;
		case R.id.image3:
			imageSlot=3;
			showImageDialoge();
			break;
		case R.id.save_journal:
			// Set before the upload starts; Pet_Journal__Save_Async.onPostExecute reads it to go
			// to ClinicDetail instead of email.
			onlySave=true;
			onlySaveJournal();
			break;
		case R.id.add_photo:
			// The first use reveals the photo row and fills slot 1. After that, photos are
			// replaced by tapping the image views.
			image_row.setVisibility(View.VISIBLE);
			add_photo.setVisibility(View.GONE);
			imageSlot=1;
			showImageDialoge();
			break;
		case R.id.send_email:
			// In read-only mode the mail is composed from the displayed fields and the uris list,
			// with nothing uploaded.
			if(onlyMail){
				Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{GeneralValues.Email});    
				// Body lines are joined with CRLF. userName comes from the default preferences and
				// is empty if absent.
				String data = "Pet Owner = "+ PreferenceManager.getDefaultSharedPreferences(MyPet_Journal.this).getString("userName", "")
						+ "\r\n Pet = "+journal_select_pet.getText()
						+ "\r\n Date = "+journal_date.getText()
						+ "\r\n Journal Entry = "+journal_entry.getText()
						+ "\r\nTime = "+journal_request_time.getText()
						+ "\r\nNotes = "+journal_notes.getText(); 
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Pet Journal From APP");
				emailIntent.putExtra(Intent.EXTRA_TEXT, data);

				Log.e("uris-->",""+uris);
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		
				// The chooser lets the user pick a mail app; its result is not awaited here.
				startActivity(Intent.createChooser(emailIntent, "Send mail...")); 
			}else{
				// Cleared so that a successful upload ends in the email branch of onPostExecute.
				onlySave=false;
				saveJournalandEmail();
			}
			
			break;
		}
	}

	/**
	 * Checks pet, date, entry and time in that order; notes and photos are optional. Only the
	 * first empty field gets focus and an error, and only the field before it has its error
	 * cleared. For example, with a pet chosen and the date empty, the pet's error is removed and
	 * the date is flagged.
	 */
	private void onlySaveJournal() {
		if (journal_select_pet.getText().toString().trim().isEmpty()) {
			journal_select_pet.requestFocus();
			journal_select_pet.setError(getResources().getString(R.string.fillMandatory));
		}
		else if (journal_date.getText().toString().trim().isEmpty()) {
			journal_select_pet.setError(null);
			journal_date.requestFocus();
			journal_date.setError(getResources().getString(R.string.fillMandatory));
		}
		else if (journal_entry.getText().toString().trim().isEmpty()) {
			journal_date.setError(null);
			journal_entry.requestFocus();
			journal_entry.setError(getResources().getString(R.string.fillMandatory));
		}
		else if (journal_request_time.getText().toString().trim().isEmpty()) {
			journal_entry.setError(null);
			journal_request_time.requestFocus();
			journal_request_time.setError(getResources().getString(R.string.fillMandatory));
		}
		else 
		{
			// Form fields: token, pet_id, journal_type, date, time and notes, plus image_1..3 for
			// the slots that have a copy.
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE); 
			try {
				multipartEntity.addPart("token", new StringBody(Token));
				// The ids sent are those picked in the dialogs, not the visible labels.
				multipartEntity.addPart("pet_id", new StringBody(selected_pet_id.toString().trim()));
				multipartEntity.addPart("journal_type", new StringBody(selected_journal_id.toString().trim()));
				multipartEntity.addPart("date", new StringBody(journal_date.getText().toString().trim()));
				multipartEntity.addPart("time", new StringBody(journal_request_time.getText().toString().trim()));
				multipartEntity.addPart("notes", new StringBody(journal_notes.getText().toString().trim()));
				
				// An image part is sent only when its slot has the re-encoded copy from
				// savebitmap, which is the file sent, not the original.
				if(image11!=null)
				multipartEntity.addPart("image_1", new FileBody(image11));
				
				if(image12!=null)
				{	
					File imageFile = new File(image12.getAbsolutePath());
					multipartEntity.addPart("image_2", new FileBody(imageFile));
				}
				
				if(image13!=null)
				{
					File imageFile = new File(image13.getAbsolutePath());
					multipartEntity.addPart("image_3", new FileBody(imageFile));
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The entity is built on the main thread; only the network call runs in the task.
			new Pet_Journal__Save_Async(multipartEntity).execute();
		}
	}



	/**
	 * Same validation and form as onlySaveJournal. The difference lies with the caller, which
	 * cleared onlySave, so a successful upload leads to the email.
	 */
	private void saveJournalandEmail() {
		if (journal_select_pet.getText().toString().trim().isEmpty()) {
			journal_select_pet.requestFocus();
			journal_select_pet.setError(getResources().getString(R.string.fillMandatory));
		}
		else if (journal_date.getText().toString().trim().isEmpty()) {
			journal_select_pet.setError(null);
			journal_date.requestFocus();
			journal_date.setError(getResources().getString(R.string.fillMandatory));
		}
		else if (journal_entry.getText().toString().trim().isEmpty()) {
			journal_date.setError(null);
			journal_entry.requestFocus();
			journal_entry.setError(getResources().getString(R.string.fillMandatory));
		}
		else if (journal_request_time.getText().toString().trim().isEmpty()) {
			journal_entry.setError(null);
			journal_request_time.requestFocus();
			journal_request_time.setError(getResources().getString(R.string.fillMandatory));
		}
		
		else 
		{
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE); 
			try {
				multipartEntity.addPart("token", new StringBody(Token));
				multipartEntity.addPart("pet_id", new StringBody(selected_pet_id.toString().trim()));
				multipartEntity.addPart("journal_type", new StringBody(selected_journal_id.toString().trim()));
				multipartEntity.addPart("date", new StringBody(journal_date.getText().toString().trim()));
				multipartEntity.addPart("time", new StringBody(journal_request_time.getText().toString().trim()));
				multipartEntity.addPart("notes", new StringBody(journal_notes.getText().toString().trim()));
			
				if(image11!=null)
				multipartEntity.addPart("image_1", new FileBody(image11));
				
				if(image12!=null)
				{	
					File imageFile = new File(image12.getAbsolutePath());
					multipartEntity.addPart("image_2", new FileBody(imageFile));
				}
				
				if(image13!=null)
				{
					File imageFile = new File(image13.getAbsolutePath());
					multipartEntity.addPart("image_3", new FileBody(imageFile));
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			new Pet_Journal__Save_Async(multipartEntity).execute();
		}
	}
		
		@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:			
			
			return new TimePickerDialog(this, timePickerListener, hour, minute,false);
	}
		return null;	
	}
	
	/**
	 * Stores the chosen values back into hour and minute, so the picker and updateTime work from
	 * the same numbers.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = 
			new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
			hour   = hourOfDay;
			minute = minutes;
			updateTime(hour,minute);
		}
	};
	
	/**
	 * Pads to two digits: 7 gives "07", 12 stays "12".
	 */
	private static String utilTime(int value) {
		if (value < 10)
			return "0" + String.valueOf(value);
		else
			return String.valueOf(value);
	}
	
	private void updateTime(int hours, int mins) {
		
	    // Converts a 24-hour value to 12-hour: 0 becomes 12 AM, 9 stays 9 AM, 12 stays 12 PM, and
	    // 13 becomes 1 PM. Only minutes are zero-padded, so 14:05 gives "2:05 PM".
	    String timeSet = "";
	    if (hours > 12) {
	        hours -= 12;
	        timeSet = "PM";
	    } else if (hours == 0) {
	        hours += 12;
	        timeSet = "AM";
	    } else if (hours == 12){
	        timeSet = "PM";
	    }else{
	        timeSet = "AM";
	    }


	    String minutes = "";
	    if (mins < 10)
	        minutes = "0" + mins;
	    else
	        minutes = String.valueOf(mins);

	    // Append in a StringBuilder
	    String aTime = new StringBuilder().append(hours).append(':')
	            .append(minutes).append(" ").append(timeSet).toString();
		// This text is also what the upload sends as the "time" field and what the email body
		// shows.
		journal_request_time.setText(aTime);
	}
	
	/**
	 * Offers camera, gallery or cancel for the slot already stored in imageSlot.
	 */
	private void showImageDialoge() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A touch outside the dialog does not close it; one of its three buttons has to be used.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.customdialog);

		Button take_Photo = (Button) dialog.findViewById(R.id.take_Photo);
		Button choose_Photo = (Button) dialog.findViewById(R.id.choose_Photo);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);

		take_Photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera is started before dismissing; the result comes back through
				// onActivityResult.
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
	
	private void captureImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Only the current slot's URI is replaced, each time with a fresh timestamped file. Other
		// slots keep their earlier values.
		if(imageSlot==1)
		{
		fileUri1 = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri1);
		}
		
		if(imageSlot==2)
		{
		fileUri2 = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri2);
		}
		
		if(imageSlot==3)
		{
		fileUri3 = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri3);
		}

		// With no folder for the picture (e.g. storage may not be written) the camera is not started.
		if (intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) == null) {
			Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
			return;
		}
		// start the image capture Intent
		startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
	}
	
	/**
	 * Request code 100 is matched in onActivityResult. The result's data URI is a content URI, not
	 * a file path.
	 */
	private void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 100);
	}
	
	/**
	 * Receiving activity result method will be called after closing the camera
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// if the result is capturing Image
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) 
		{
			// The file URIs are read here, so imageSlot and that slot's fileUri must still hold
			// the values set in captureImage.
			if (resultCode == RESULT_OK) 
			{
				 try 
				 {
							if(imageSlot==1)
							{
								// The camera wrote the full image to the EXTRA_OUTPUT file, so it
								// is decoded from that path. Orientation is read from EXIF (readExif
								// true).
								Bitmap myBitmap=BitmapFactory.decodeFile(fileUri1.getPath());
								// postRotate by the EXIF angle. createBitmap with filtering makes
								// a rotated copy, so for 90 degrees a 4000x3000 image becomes
								// 3000x4000.
								Matrix matrix = new Matrix();

								matrix.postRotate(getImageOrientation(fileUri1.getPath(),fileUri1,true));
								Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

								// The name "Test1" is fixed per slot, so a new photo for slot 1
								// overwrites the file written for the previous one.
								image11=savebitmap(rotatedBitmap, "Test1");
								image1.setImageBitmap(rotatedBitmap);
								 
								// Each slot's copy has a fixed path, so it is added only once and a
								// replaced photo is attached once.
								if(!filePaths.contains(image11.getAbsolutePath()))
								filePaths.add(image11.getAbsolutePath());
							}
							
							if(imageSlot==2)
							{
								Bitmap myBitmap=BitmapFactory.decodeFile(fileUri2.getPath());
								Matrix matrix = new Matrix();

								matrix.postRotate(getImageOrientation(fileUri2.getPath(),fileUri2,true));
								Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

							    image2.setImageBitmap(rotatedBitmap);
							    image12=savebitmap(rotatedBitmap, "Test2");
							    
							    if(!filePaths.contains(image12.getAbsolutePath()))
							    filePaths.add(image12.getAbsolutePath());
							}
							
							if(imageSlot==3)
							{
								Bitmap myBitmap=BitmapFactory.decodeFile(fileUri3.getPath());
								Matrix matrix = new Matrix();

								matrix.postRotate(getImageOrientation(fileUri3.getPath(),fileUri3,true));
								Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

							    image3.setImageBitmap(rotatedBitmap);
								image13=savebitmap(rotatedBitmap, "Test3");
								if(!filePaths.contains(image13.getAbsolutePath()))
								filePaths.add(image13.getAbsolutePath());
							}
				 } 
				 catch (Exception e)
				 {
					 	e.printStackTrace();
					 	Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
				 }
			}
			
			else if (resultCode == RESULT_CANCELED)
			{
				// User cancelled image capture
				Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				// Image capture failed, advise user
				Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
			}
		}
		
		else if (requestCode == 100 && resultCode == RESULT_OK) 
		{
			try 
			{
						if(imageSlot==1)
						{
							// A picked image replaces the slot's URI with the picker's content
							// URI. Orientation comes from the MediaStore column (readExif false).
							fileUri1 = data.getData();
							// Decodes the whole picked image through the content resolver.
							Bitmap myBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), fileUri1);
							
							Matrix matrix = new Matrix();

							// The path is passed but not opened as a file, because readExif is
							// false.
							matrix.postRotate(getImageOrientation(fileUri1.getPath(),fileUri1,false));
							Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

							
							image11=savebitmap(rotatedBitmap, "Test1");
							image1.setImageBitmap(rotatedBitmap);
							
							if(!filePaths.contains(image11.getAbsolutePath()))
							filePaths.add(image11.getAbsolutePath());
							
							System.out.println("ON--ACTTTTT>>>"+image11.getAbsolutePath());
						}
						
						if(imageSlot==2)
						{
							fileUri2 = data.getData();
							Bitmap myBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), fileUri2);
							
							Matrix matrix = new Matrix();

							matrix.postRotate(getImageOrientation(fileUri2.getPath(),fileUri2,false));
							Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

							
							image12=savebitmap(rotatedBitmap, "Test2");
							image2.setImageBitmap(rotatedBitmap);
							
							if(!filePaths.contains(image12.getAbsolutePath()))
							filePaths.add(image12.getAbsolutePath());
						}
						
						if(imageSlot==3)
						{
							fileUri3 = data.getData();
							Bitmap myBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), fileUri3);
							
							Matrix matrix = new Matrix();

							matrix.postRotate(getImageOrientation(fileUri3.getPath(),fileUri3,false));
							Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

							
							image13=savebitmap(rotatedBitmap, "Test3");
							image3.setImageBitmap(rotatedBitmap);
							
							if(!filePaths.contains(image13.getAbsolutePath()))
							filePaths.add(image13.getAbsolutePath());
						}
				} 
				catch (Exception e)
				{
						e.printStackTrace();
				}
		}
		else if(requestCode == 1000)
		{
			Intent intent=new Intent(this,MyPet_Journal_Listing.class);
			startActivity(intent);
		}
	}
	
	
	/**
	 * Creating file uri to store Capturing image
	 * */
	public Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}
	/**
	 * Creating Image Storing Folder read write permission required externally
	 * */
	private static File getOutputMediaFile(int type) 
	{
		// External sdcard location
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"In_Touch");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("In_Touch",
						"Oops! Failed create .In_Touch directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else {
			return null;
		}

		return mediaFile;
	}
	
	/**
	 * Looks up the file path stored in the DATA column for a content URI. It returns null when the
	 * query yields no cursor.
	 */
	public String getPath(Uri uri) 
	{
		String s = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {

			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			s = cursor.getString(column_index);
			cursor.close();
		}
		return s;
	}	

	/**
	 * Compresses at JPEG quality 40 in memory, then writes to a fixed name at the root of external
	 * storage, e.g. "Test2" gives Test2.jpg. If the file already exists, createNewFile leaves it
	 * alone and FileOutputStream truncates it, so the old copy is replaced.
	 */
	private File savebitmap(Bitmap bmp,String filename) 
	{
		File f = null;

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			bmp.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

			f = new File(Environment.getExternalStorageDirectory()+ File.separator + filename + ".jpg");
			f.createNewFile();

			// try-with-resources closes the stream even when write throws.
			try (FileOutputStream fo = new FileOutputStream(f)) {
				fo.write(bytes.toByteArray());
			}
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		return f.getAbsoluteFile();
	}
	
	
	//*****************************************Pet-Journal Save Asyntask Class********************************************//
	 
		class Pet_Journal__Save_Async extends AsyncTask<Void, Void, JSONObject> 
		{
			String mResult = null;
			InputStream mInputStreamis = null;
			/**
			 * Set to 2 when no stream came back and 3 on an empty reply or an exception; on both,
			 * doInBackground returns null.
			 */
			int checkResponse = 0;
			ContainerClass sSetconnection = new ContainerClass();
			MultipartEntity multipartEntity;
			
			Pet_Journal__Save_Async(MultipartEntity multipartEntity)
			{
				this.multipartEntity = multipartEntity;
			}
			
			Pet_Journal__Save_Async( MultipartEntity multipartEntity, boolean isJournalSaved)
			{
				this.multipartEntity = multipartEntity;
				
			}

			@Override
			protected void onPreExecute() 
			{
				// The wait loader is shown before the upload and hidden first thing in
				// onPostExecute, whatever the outcome.
				ContainerClass.viewProgressVisible(MyPet_Journal.this,getString(R.string.Loader_Wait));
			}

			@Override
			protected JSONObject doInBackground(Void... arg0) {
				// The multipart endpoint, which differs from the WB_URL used by the fetch task.
				String mUrl = GeneralValues.WB_URL_multipart_Save_Journal_Data;
				JSONObject jObj = null;
				try {

						// A null stream is treated as no connection; a non-null one is read fully
						// into a string.
						mInputStreamis = sSetconnection.connectionEstablished(mUrl, multipartEntity);
					if (mInputStreamis != null) {
						mResult = sSetconnection.converResponseToString(mInputStreamis);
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

				// As in the fetch task, a null jObj or a missing key is caught below, after the
				// loader is hidden, and the user is told the clinic could not be reached.
				try {
					// The reply is expected as an object whose "data" member holds "status" and
					// "message".
					JSONObject data = jObj.getJSONObject("data");

					String status = data.getString("status");

					if (status.equals("success")) {
						// onlySave is set by the Save button and cleared by the email button, so
						// the upload ends the way its button asked.
						if(onlySave)
						{
							Toast.makeText(getApplication(), data.getString("message"),Toast.LENGTH_LONG).show();
							// Opens ClinicDetail and finishes this screen, so Back does not return
							// to the submitted form.
							Intent intent=new Intent(MyPet_Journal.this,ClinicDetail.class);
							startActivity(intent);
							finish();
							onlySave=false;
						}
						else
						{
							Toast.makeText(getApplication(), data.getString("message"),Toast.LENGTH_LONG).show();
							
							final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
							emailIntent.setType("text/plain");
							emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{GeneralValues.Email});    
							String emailText = "Pet Owner = "+ PreferenceManager.getDefaultSharedPreferences(MyPet_Journal.this).getString("userName", "")
									+ "\r\n Pet = "+journal_select_pet.getText()
									+ "\r\n Date = "+journal_date.getText()
									+ "\r\n Journal Entry = "+journal_entry.getText()
									+ "\r\nTime = "+journal_request_time.getText()
									+ "\r\nNotes = "+journal_notes.getText(); 
							emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Pet Journal From APP");
							emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
				            
				            ArrayList<Uri> uris = new ArrayList<Uri>();
				            for (String file : filePaths) {
				                File fileIn = new File(file);
				                Uri u = Uri.fromFile(fileIn);
				                uris.add(u);
				            }
				            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				            
				            // The emergency notice must be acknowledged before the mail chooser
				            // opens. OK starts the chooser with code 1000, whose return opens the
				            // listing.
				            final AlertDialog alertDialog = new AlertDialog.Builder(MyPet_Journal.this).create();
							alertDialog.setTitle("Alert");
				            alertDialog.setMessage("If your pet is experiencing an emergency health issue, immediately contact your veterinary services provider or a veterinary hospital. DO NOT use this application in the event of an emergency.");

				            alertDialog.setButton("OK",
				                    new DialogInterface.OnClickListener() {
				                        public void onClick(DialogInterface dialog, int which) {
				    						alertDialog.dismiss();
				                            startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), 1000);
				                        }
				                    });
				            alertDialog.show();
						}
						
					}
					else if (status.equals("0")) {
						Toast.makeText(getApplication(), data.getString("message"),Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(getApplication(), data.getString("message"),Toast.LENGTH_LONG).show();

					}
					
				} catch (Exception e) {
					Toast.makeText(getApplication(), R.string.noAnswer, Toast.LENGTH_LONG).show();
				}
			}
		}
		
		//*****************************************Journal Entries Class********************************************//
		 
		class GetDataForPetJournal extends AsyncTask<Void, Void, JSONObject> 
		{
			String mResult = null;
			InputStream mInputStreamis = null;
			int checkResponse = 0;
			ContainerClass sSetconnection = new ContainerClass();

			@Override
			protected void onPreExecute() 
			{
				ContainerClass.viewProgressVisible(MyPet_Journal.this,getString(R.string.Loader_Wait));
			}

			@Override
			protected JSONObject doInBackground(Void... arg0) {
				// The request body is
				// {"data":{"token":Token},"action":"RequestJournalPage","status":"Request"}.
				JSONObject json = new JSONObject();
				JSONObject mjson = new JSONObject();

				try {
					json.put("token", Token);
					mjson.put("data", json);
					mjson.put("action", "RequestJournalPage");
					mjson.put("status", "Request");
				} catch (JSONException e1) 	{
					e1.printStackTrace();
				}

				String mUrl = GeneralValues.WB_URL;
				JSONObject jObj = null;
				try {
					Log.i("Json--->", mjson.optString("action"));
					// Unlike the save task, this posts the JSON object to WB_URL.
					mInputStreamis = sSetconnection.connectionEstablished(mUrl, mjson);
					if (mInputStreamis != null) {
						mResult = sSetconnection.converResponseToString(mInputStreamis);
						if (!mResult.equals("")) {
							jObj = new JSONObject(mResult);
						} else {
							checkResponse = 3;
						}
					} else {
						checkResponse = 2;
					}
				} catch (Exception e) {
					// Failures here leave no stack trace and return null, which onPostExecute
					// turns into the noAnswer toast.
					checkResponse = 3;
				}
				return jObj;
			}

			@Override
			protected void onPostExecute(JSONObject jObj) {
				ContainerClass.viewProgressGone();
				// A null reply or a missing key throws inside this try. The user is then told the
				// clinic could not be reached, and the selection lists stay empty.
				try {
					JSONObject data = jObj.getJSONObject("data");
					Log.e("response",data.toString());
					String status = data.getString("status"), message = "";

					if(data.has("message"))
					message=data.getString("message");
					
					// On success a "No pets added" message shows a dismissible alert, but parsing
					// continues. If pet_listings_journal is absent, the lookup below throws and
					// the noAnswer toast follows the alert.
					if(status.equals("success")){
						if(message.startsWith("No pets added")){
							final AlertDialog alertDialog = new AlertDialog.Builder(MyPet_Journal.this).create();
							alertDialog.setTitle("Alert");
							alertDialog.setCancelable(true);
							alertDialog.setMessage(data.getString("message"));
							alertDialog.setIcon(R.mipmap.app_icon);
							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();
								}
							});
							alertDialog.show();
						}

						// Expected shape: pets is an array of {Id: int, Name} and journal_types is
						// an array of {id: int, type}. Note the different capitalisation of the id
						// keys.
						JSONObject pet_listings_journal = data.getJSONObject("pet_listings_journal");
						JSONArray details=pet_listings_journal.getJSONArray("pets");

						int i=0;
						while(i<details.length())
						{
							JSONObject pet=details.getJSONObject(i);
							// The int id is stored as text, e.g. 42 becomes "42". It is appended
							// in the same step as its name, so both lists share the index.
							pet_ids.add(String.valueOf(pet.getInt("Id")));
							pet_names.add(pet.getString("Name"));
							i++;
						}

						JSONArray journal_types=pet_listings_journal.getJSONArray("journal_types");

						i=0;
						while(i<journal_types.length())
						{
							JSONObject journalType=journal_types.getJSONObject(i);
							journal_ids.add(String.valueOf(journalType.getInt("id")));
							journal_type.add(journalType.getString("type"));
							i++;
						}
					}else if (status.equals("0")) {
						// A "0" status shows a warning that cannot be cancelled; its OK finishes
						// the screen and sends the task to the background.
						final AlertDialog alertDialog = new AlertDialog.Builder(MyPet_Journal.this).create();
						alertDialog.setTitle("Warning");
						alertDialog.setCancelable(false);
						alertDialog.setMessage(data.getString("message"));
						alertDialog.setIcon(R.mipmap.app_icon);
						alertDialog.setButton("OK",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										finish();	
										moveTaskToBack(true);
									}
								});
						alertDialog.show();
					}else
					{
						// For any other status, only a "No pets added" message gets an alert, and
						// its OK finishes the screen. Other messages are not shown.
						if(message.startsWith("No pets added")){
							final AlertDialog alertDialog = new AlertDialog.Builder(MyPet_Journal.this).create();
							alertDialog.setTitle("Alert");
							alertDialog.setCancelable(true);
							alertDialog.setMessage(data.getString("message"));
							alertDialog.setIcon(R.mipmap.app_icon);
							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							alertDialog.show();
						}
						}

				} catch (Exception e) {
					Toast.makeText(getApplication(), R.string.noAnswer, Toast.LENGTH_LONG).show();
				}
			}

		}
		
		/* (non-Javadoc)
		 * @see android.app.Activity#onDestroy()
		 */
		@Override
		public void onDestroy() {
			// Clears the three image views so they release their bitmaps when the screen is
			// destroyed.
			super.onDestroy();
			image1.setImageDrawable(null);
			image2.setImageDrawable(null);
			image3.setImageDrawable(null);
		}
		
		/**
		 * Returns the clockwise rotation in degrees needed to show the image upright. When readExif
		 * is true the angle comes from the file's EXIF tag; when false it comes from the
		 * MediaStore orientation column for the URI.
		 */
		public int getImageOrientation(String ipath,Uri uri,Boolean readExif) {
		    // Starts at 0, so any value the switch does not match gives no rotation. That includes
		    // EXIF ORIENTATION_NORMAL and the -1 from getOrientation.
		    int rotate = 0;
		    
		    try {
		    	File jpegImageFile = new File(ipath);
		        // Only a file path has EXIF to read; a picked content URI's path is no file.
		        ExifInterface exif = readExif ? new ExifInterface(
		        		jpegImageFile.getAbsolutePath()) : null;
		    	int orientation;
		        if(readExif)
		        orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		        else
		        orientation = getOrientation(this, uri);
		    	
		        Log.e("rotation angle","=" + orientation);
		        
		        // EXIF orientation codes and MediaStore degree values are both accepted
		        switch (orientation) {
		        case 90:
		            rotate = 90;
		            break;
		            
		        case 180:
		            rotate = 180;
		            break;
		            
		        case 270:
		            rotate = 270;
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
		    } catch(IOException ioe) {
		        ioe.printStackTrace();
		    }
		    
		    return rotate;
		}
		
		/**
		 * Reads the MediaStore ORIENTATION column, which holds degrees, for the given content URI.
		 */
		public static int getOrientation(Context context, Uri photoUri) {
			   Cursor cursor = context.getContentResolver().query(photoUri,
			         new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

			   // No cursor or anything but exactly one row returns -1, which getImageOrientation
			   // treats as no rotation.
			   if (cursor == null || cursor.getCount() != 1) {
			                if (cursor != null)
			                	cursor.close();
			                return -1;
			        }

			        // Column 0 is the single projected column, ORIENTATION.
			        cursor.moveToFirst();
			        int orientation = cursor.getInt(0);
			        cursor.close();
			        return orientation;
		}
		
		/**
		 * Finds the MediaStore content URI for a file path. A match returns EXTERNAL_CONTENT_URI
		 * with the row id appended, e.g. id 57 gives ".../57". Otherwise an existing file is
		 * inserted as a new row and its URI returned, and a missing file gives null.
		 */
		public static Uri getImageContentUri(Context context, File imageFile) {
		    String filePath = imageFile.getAbsolutePath();
		    Cursor cursor = context.getContentResolver().query(
		            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		            new String[] { MediaStore.Images.Media._ID },
		            MediaStore.Images.Media.DATA + "=? ",
		            new String[] { filePath }, null);

		    // moveToFirst is false when no row matches the path, which falls through to the insert
		    // branch.
		    if (cursor != null && cursor.moveToFirst()) {
		        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		        cursor.close();
		        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
		    } else {
		        if (cursor != null)
		            cursor.close();
		        if (imageFile.exists()) {
		            ContentValues values = new ContentValues();
		            values.put(MediaStore.Images.Media.DATA, filePath);
		            return context.getContentResolver().insert(
		                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		        } else {
		            return null;
		        }
		    }
		}

}

/*
 * Collects a food refill request (a refill type, a date, a pet and an optional photo) and posts it
 * to the server as a multipart form. onCreate reads the refill plans from JSON cached in shared
 * preferences and wires the views. It then starts GetDataForFood_Refill, which fetches the user's
 * pets and owner details and fills the form. The type and pet pickers read the lists these two
 * steps fill, and pet_ids must stay index-aligned with pet_names so a chosen row maps to its id.
 * Taking or picking a photo sets fileUri, which the submit handler turns into a file part before
 * SaveAppointment_Async sends the form and, on success, opens ClinicDetail.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
 * The activity is the single click listener for its views, and onClick dispatches on the view id,
 * so each view registered in init needs a matching case or its taps fall to the empty default.
 */
public class Food_Refill extends Activity implements View.OnClickListener {
	ImageView refil_image, appointment_select_type_icon,
			request_date_icon, appointment_select_pet_icon;
	private DatePickerDialog datePickerDialog;
	private SimpleDateFormat dateFormatter;
	/**
	 * Camera results arrive with this code and gallery results with the literal 100;
	 * onActivityResult tells them apart only by these two numbers, so they must differ.
	 */
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 111;
	public static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Holds either the camera's target file URI or the picked image's content URI; while it is
	 * null the submitted form carries no image part.
	 */
	private Uri fileUri;
	MyCustomTextView appointment_select_type;
	MyCustomTextView tv_back, tv_refill, request_date, request_email,
			appointment_name, appointment_select_pet;
	Button book_appointment;
	RelativeLayout relativeHeader1;
	/**
	 * Filled once by parseJson in onCreate and shown as the rows of the refill type dialog.
	 */
	ArrayList<String> appointmnt_type_list = new ArrayList<String>();
	/**
	 * pet_names and pet_ids are appended together in the same loop, so row i of the pet dialog has
	 * its id at pet_ids index i.
	 */
	ArrayList<String> pet_names = new ArrayList<String>();
	String appoint_type;
	ArrayList<String> pet_ids = new ArrayList<String>();
	/**
	 * selected_id is set only when a row is tapped in the pet dialog, and it becomes the
	 * pet_profile part of the form.
	 */
	String selected_id, strName_Pet;
	MyCustomEditText appointment_phone, appointment_cell;
	SharedPreferences spf;
	String date;
	String time;
	String num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_refill);
		// Replaces the process-wide default handler for uncaught exceptions with one built from
		// this activity and SplashScreen.class.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,
				SplashScreen.class));
		spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), MODE_PRIVATE);
		// With nothing saved the default is an empty string, which new JSONObject rejects with a
		// JSONException; parseJson catches it and the type list stays empty.
		String JsonData = spf.getString("JsonData", "");
		parseJson(JsonData);
		init();
		relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
		relativeHeader1.setBackgroundColor(Color
				.parseColor(GeneralValues.header));
		book_appointment.setBackgroundColor(Color
				.parseColor(GeneralValues.buttons));
		// Dates show as a three-letter month, the two-digit day and the year, e.g. the fifth of
		// March shows as Mar-05 followed by the year; Locale.US keeps the month names in English.
		dateFormatter = new SimpleDateFormat("MMM-dd-yyyy", Locale.US);
		Calendar newCalendar = Calendar.getInstance();
		// The picker opens on today's date; onDateSet's month is zero-based just as Calendar
		// expects, so it is passed to set unchanged.
		datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar newDate = Calendar.getInstance();
						// newDate keeps the current time of day, but the formatter prints only the
						// date part.
						newDate.set(year, monthOfYear, dayOfMonth);
						request_date.setText(dateFormatter.format(newDate
								.getTime()));
					}
				}, newCalendar.get(Calendar.YEAR),
				newCalendar.get(Calendar.MONTH),
				newCalendar.get(Calendar.DAY_OF_MONTH));
		// Started after init so the views it fills in onPostExecute already exist.
		new GetDataForFood_Refill().execute();
	}

	/**
	 * Reads clinicDetail.refill_plans from the cached JSON; a missing key or malformed text
	 * throws, is caught, and leaves only the entries added before the failure.
	 */
	private void parseJson(String JsonData) {
		try {
			JSONObject data = new JSONObject(JsonData);
			Log.e("data", "" + data);
			JSONObject clinicDetail = data.getJSONObject("clinicDetail");
			JSONArray details = clinicDetail.getJSONArray("refill_plans");

			for (int i = 0; i < details.length(); i++) {
				// get(i).toString() adds strings as they are and turns numbers or nested values
				// into their JSON text.
				appointmnt_type_list.add(details.get(i).toString());
				Log.e("type", appointmnt_type_list.get(i));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before any view field is used; onCreate colours book_appointment only after this
	 * call.
	 */
	private void init() {
		tv_back = (MyCustomTextView) findViewById(R.id.tv_back);
		appointment_select_type = (MyCustomTextView) findViewById(R.id.appointment_select_type);
		request_date = (MyCustomTextView) findViewById(R.id.request_date);
		request_email = (MyCustomTextView) findViewById(R.id.request_email);
		appointment_name = (MyCustomTextView) findViewById(R.id.appointment_name);
		appointment_cell = (MyCustomEditText) findViewById(R.id.appointment_cell);
		appointment_select_pet = (MyCustomTextView) findViewById(R.id.appointment_select_pet);
		appointment_phone = (MyCustomEditText) findViewById(R.id.appointment_phone);
		tv_refill = (MyCustomTextView) findViewById(R.id.tv_refill);
		appointment_select_type_icon = (ImageView) findViewById(R.id.appointment_select_type_icon);
		request_date_icon = (ImageView) findViewById(R.id.request_date_icon);
		appointment_select_pet_icon = (ImageView) findViewById(R.id.appointment_select_pet_icon);
		refil_image = (ImageView) findViewById(R.id.refil_image);
		book_appointment = (Button) findViewById(R.id.book_appointment);

		appointment_select_type.setOnClickListener(this);
		request_date.setOnClickListener(this);
		request_email.setOnClickListener(this);
		appointment_name.setOnClickListener(this);
		appointment_cell.setOnClickListener(this);
		appointment_select_pet.setOnClickListener(this);
		appointment_select_type_icon.setOnClickListener(this);
		request_date_icon.setOnClickListener(this);
		appointment_select_pet_icon.setOnClickListener(this);
		book_appointment.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		refil_image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			onBackPressed();
			break;
		case R.id.appointment_select_type:
		case R.id.appointment_select_type_icon:
			// The dialog is rebuilt on each tap from the current appointmnt_type_list, so an empty
			// list shows only the cancel button.
			AlertDialog.Builder builderSingle = new AlertDialog.Builder(
					Food_Refill.this);
			builderSingle.setTitle("Refill Type:");
			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					Food_Refill.this,
					android.R.layout.select_dialog_singlechoice,
					appointmnt_type_list);
			builderSingle.setNegativeButton("cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			// Tapping a row puts its text in the field; the row text is what is later sent as
			// appointm_type.
			builderSingle.setAdapter(arrayAdapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String strName = arrayAdapter.getItem(which);
							appointment_select_type.setText(strName);
						}
					});
			builderSingle.show();
			break;
		case R.id.request_date:
		case R.id.request_date_icon:
			datePickerDialog.show();
			break;
		case R.id.appointment_select_pet:
		case R.id.appointment_select_pet_icon:
			// The adapter wraps pet_names as it is at the moment of the tap, so opening this
			// before the fetch finishes shows an empty or partial list.
			AlertDialog.Builder builderSingle1 = new AlertDialog.Builder(
					Food_Refill.this);
			builderSingle1.setTitle("Select Pet Profile:");
			final ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(
					Food_Refill.this,
					android.R.layout.select_dialog_singlechoice, pet_names);
			builderSingle1.setNegativeButton("cancel",
					new DialogInterface.OnClickListener() {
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
							// which is the tapped row index, and it finds the matching id because
							// the two lists were filled in step.
							selected_id = pet_ids.get(which);
						}
					});
			builderSingle1.show();
			break;

		case R.id.book_appointment:
			// The token is read again at submit time rather than reused from the fetch.
			spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), MODE_PRIVATE);
			String Token = spf.getString("Token", "");
			// The fields are checked in order (type, date, pet); only the first empty one gets
			// focus and the error, so each tap reports one field.
			if (appointment_select_type.getText().toString().trim().isEmpty()) {
				appointment_select_type.requestFocus();
				appointment_select_type.setError(getResources().getString(
						R.string.fillMandatory));
			} else if (request_date.getText().toString().trim().isEmpty()) {
				request_date.requestFocus();
				request_date.setError(getResources().getString(
						R.string.fillMandatory));
			} else if (appointment_select_pet.getText().toString().trim()
					.isEmpty()) {
				appointment_select_pet.requestFocus();
				appointment_select_pet.setError(getResources().getString(
						R.string.fillMandatory));
			} else {

				date = request_date.getText().toString();
				appoint_type = appointment_select_type.getText().toString()
						.trim();
				num = appointment_phone.getText().toString();

				if (num == null) {
					num = "";
				}

				// Builds the form on the UI thread; the finished entity is handed to
				// SaveAppointment_Async for sending.
				MultipartEntity mutiPartEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				try {
					mutiPartEntity.addPart("token", new StringBody(Token));
					mutiPartEntity.addPart("date", new StringBody(date));
					mutiPartEntity.addPart("time", new StringBody("time"));
					mutiPartEntity.addPart("pet_profile", new StringBody(
							selected_id));
					mutiPartEntity.addPart("appointm_type", new StringBody(
							appoint_type));
					mutiPartEntity.addPart("homenumber", new StringBody(num));
					mutiPartEntity.addPart("cat_type", new StringBody("refill"));
					// For a picked image fileUri is a content URI that getRealPathFromURI resolves
					// to a file path; for a camera capture it is the file URI made by
					// captureImage.
					if (null != fileUri) {
						String imagePath = getRealPathFromURI(fileUri);
						File file = new File(imagePath);
						mutiPartEntity.addPart("image_app", new FileBody(file));
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.e("multipartEntity-->", "" + mutiPartEntity);
				new SaveAppointment_Async(mutiPartEntity).execute();
			}
			break;
		case R.id.refil_image:
			showImageDialoge();
			break;
		default:
			break;
		}
	}

	/**
	 * Offers take, choose or cancel in a titleless dialog that ignores touches outside it, so the
	 * user must press one of the three buttons, each of which dismisses it.
	 */
	private void showImageDialoge() {
		final Dialog dialog = new Dialog(Food_Refill.this);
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

	/**
	 * The camera is told to write its full image to fileUri through EXTRA_OUTPUT, so
	 * onActivityResult decodes the file from that path rather than from the returned Intent.
	 */
	private void captureImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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

	/**
	 * The chosen image comes back in onActivityResult under request code 100 as the Intent's data
	 * URI.
	 */
	private void pickImage() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, 100);
	}

	// The camera's file is kept if this screen is recreated while the camera is open.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("file_uri", fileUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera file URI saved in onSaveInstanceState so a capture result can still
		// find its file.
		fileUri = savedInstanceState.getParcelable("file_uri");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera and gallery branches are separate ifs checked in turn; only one can match a
		// given request code.
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				try {
					// The decoded image is rotated by the EXIF angle, e.g. ORIENTATION_ROTATE_90
					// gives postRotate(90), and createBitmap applies that matrix with filtering to
					// make an upright copy for the preview.
					Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath());
					Matrix matrix = new Matrix();
					matrix.postRotate(getImageOrientation(fileUri.getPath()));
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);

					refil_image.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode == RESULT_CANCELED) {
				// user cancelled Image capture: no file was written, so none is sent
				fileUri = null;
				Toast.makeText(getApplicationContext(),
						"User cancelled image capture", Toast.LENGTH_SHORT)
						.show();
			} else {
				// failed to capture image
				Toast.makeText(getApplicationContext(),
						"Sorry! Failed to capture image", Toast.LENGTH_SHORT)
						.show();
			}
		}
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				try {
					// Once its picture is read, the picked URI replaces any earlier capture URI, so a
					// later submit uploads the picked image.
					Uri picked = data.getData();
					// getBitmap loads the picked image at full size through the content resolver.
					refil_image.setImageBitmap(MediaStore.Images.Media
							.getBitmap(getContentResolver(), picked));
					fileUri = picked;
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"Sorry! Failed to load image", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Passes a null from getOutputMediaFile through, which captureImage treats as a failure.
	 */
	public Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}

	/*
	 * returning image
	 */
	private static File getOutputMediaFile(int type) {

		// External sdcard location
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"In_Touch");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// When the folder under the public Pictures directory cannot be made, null is returned
			// and no camera is started.
			if (!mediaStorageDir.mkdirs()) {
				Log.d("In_Touch", "Oops! Failed create "
						+ "."+"In_Touch" + " directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		File mediaFile;
		// Only the path is built here; no file is created, and the camera writes it. Any type
		// other than MEDIA_TYPE_IMAGE gives null.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270 for the three rotations,
	 * and 0 for a missing tag, a flipped or transposed orientation, or a file that cannot be read.
	 */
	public static int getImageOrientation(String imagePath) {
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

	/**
	 * Queries the provider for the URI and reads the DATA column of the first row; when the
	 * resolver returns no cursor, the URI's own path is used as is.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		Cursor cursor = getContentResolver().query(contentURI, null, null,
				null, null);
		if (cursor == null) {
			return contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			String path = cursor.getString(idx);
			cursor.close();
			return path;
		}
	}

	// to get data for pet
	class GetDataForFood_Refill extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Per-run scratch state: the raw reply, its stream, a status code, and the ContainerClass
		 * that opens the connection and reads the stream.
		 */
		String mResult = null;
		InputStream mInputStreamis = null;
		/**
		 * Set to 2 when no stream comes back and to 3 when the body is empty or the call throws.
		 */
		int checkResponse = 0;
		ContainerClass sSetconnection = new ContainerClass();

		@Override
		protected void onPreExecute() {
			// The progress view shown here is hidden at the start of onPostExecute, before any
			// parsing, so it goes away on every outcome.
			ContainerClass.viewProgressVisible(Food_Refill.this,
					getString(R.string.Loader_Wait));
		}

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			// The request is nested: action RequestBookAppointment and status Request at the top,
			// with the token and cat_type refill inside data.
			JSONObject json = new JSONObject();

			JSONObject mjson = new JSONObject();

			try {
				spf = getSharedPreferences(
						getString(R.string.shared_Prefrence_Key), MODE_PRIVATE);
				String Token = spf.getString("Token", "");
				json.put("token", Token);
				json.put("cat_type", "refill");
				mjson.put("data", json);
				mjson.put("action", "RequestBookAppointment");
				mjson.put("status", "Request");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String mUrl = GeneralValues.WB_URL;
			JSONObject jObj = null;
			try {
				// the request carries the session token, so only the action is logged
				Log.i("Json--->", "" + mjson.optString("action"));
				mInputStreamis = sSetconnection.connectionEstablished(mUrl,
						mjson);
				if (mInputStreamis != null) {
					mResult = sSetconnection
							.converResponseToString(mInputStreamis);
					if (!(mResult.equals(""))) {
						jObj = new JSONObject(mResult);
					} else {
						checkResponse = 3;
					}
				} else {
					checkResponse = 2;
				}
			} catch (Exception e1) {
				checkResponse = 3;
			}

			// null is returned on any failure. onPostExecute then throws on its first call, and
			// its catch tells the user the clinic did not answer; the pet list and owner fields
			// stay empty.
			return jObj;
		}

		@Override
		protected void onPostExecute(JSONObject jObj) {
			// Runs on the UI thread, so the views and lists below can be changed directly.
			ContainerClass.viewProgressGone();
			try {
				JSONObject data = jObj.getJSONObject("data");
				Log.i("result json", data + "");
				String status = data.getString("status");
				// Status is compared as text. "success" fills the form. "0" (the service's message)
				// and "fail" both show a blocking dialog. Any other value changes nothing.
				if (status.equals("success")) {
					JSONObject book_appoint = data.getJSONObject("book_appoint");

					JSONArray details = book_appoint
							.getJSONArray("pet_profiles");
					for (int i = 0; i < details.length(); i++) {
						JSONObject pet = details.getJSONObject(i);

						// Ids are kept as text, e.g. an id of 12 becomes "12"; a pet missing
						// either key throws mid-loop, keeping earlier pets and skipping the owner
						// fields.
						pet_ids.add(pet.getInt("id") + "");
						pet_names.add(pet.getString("name"));
					}

					JSONObject owner_details = book_appoint
							.getJSONObject("owner_details");
					// Every owner key must be present, or the throw skips the remaining fields and
					// page_text.
					request_email.setText(owner_details.getString("email"));
					appointment_name.setText(owner_details.getString("name"));
					appointment_cell.setText(owner_details.getString("phone"));
					appointment_phone.setText(owner_details
							.getString("home_no"));
					tv_refill.setText(book_appoint.getString("page_text"));

				} else if (status.equals("0")) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							Food_Refill.this).create();
					alertDialog.setTitle("Warning");
					alertDialog.setCancelable(false);
					alertDialog
							.setMessage(data.getString("message"));
					alertDialog.setIcon(R.mipmap.app_icon);

					// OK closes this screen and moves the whole task to the background;
					// setCancelable(false) means the back key cannot close the dialog instead.
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									moveTaskToBack(true);

								}
							});

					alertDialog.show();
				} else if (status.equals("fail")) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							Food_Refill.this).create();
					alertDialog.setTitle("Warning");
					alertDialog.setCancelable(false);
					alertDialog
							.setMessage("Please add a pet to request a refill.");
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
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.noAnswer, Toast.LENGTH_LONG).show();
			}
		}
	}

	// to save data
	class SaveAppointment_Async extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Same scratch state as the fetch task, plus the form entity given at construction.
		 */
		String mResult = null;
		InputStream mInputStreamis = null;
		int checkResponse = 0;
		ContainerClass sSetconnection = new ContainerClass();
		MultipartEntity multipartEntity = null;

		SaveAppointment_Async(MultipartEntity multipartEntity) {
			this.multipartEntity = multipartEntity;
		}

		@Override
		protected void onPreExecute() {
			ContainerClass.viewProgressVisible(Food_Refill.this,
					getString(R.string.Loader_Wait));
		}

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			// The form goes to a separate multipart endpoint rather than the JSON URL used by the
			// fetch.
			String mUrl = GeneralValues.WB_URL_multipart_Book_Appointment;
			JSONObject jObj = null;
			try {
				mInputStreamis = sSetconnection.connectionEstablished(mUrl,
						multipartEntity);
				if (mInputStreamis != null) {
					mResult = sSetconnection
							.converResponseToString(mInputStreamis);
					Log.e("result", mResult);
					// An empty body leaves jObj null. onPostExecute then throws, and its catch
					// tells the user the clinic did not answer.
					if (!(mResult.equals(""))) {
						jObj = new JSONObject(mResult);
					} else {
						checkResponse = 3;
					}
				} else {
					checkResponse = 2;
				}
			} catch (Exception e1) {
				checkResponse = 3;
				e1.printStackTrace();
			}
			return jObj;

		}

		@Override
		protected void onPostExecute(JSONObject jObj) {
			ContainerClass.viewProgressGone();
			try {
				Log.i("Result", jObj + "");
				JSONObject data = jObj.getJSONObject("data");
				// On success the message toast uses the application context so it stays on screen
				// after finish, then ClinicDetail opens and this screen closes.
				if (data.getString("status").equals("success")) {
					Toast.makeText(Food_Refill.this.getApplication(),
							data.getString("message"), Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent(Food_Refill.this,
							ClinicDetail.class);
					startActivity(intent);
					finish();
				} else {
					// On any other status the keyboard is hidden so the server's message is
					// visible, and the form stays filled for another try.
					InputMethodManager imm = (InputMethodManager) Food_Refill.this
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(Food_Refill.this
							.getWindow().getDecorView().getWindowToken(), 0);
					Toast.makeText(Food_Refill.this, data.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.noAnswer, Toast.LENGTH_LONG).show();
			}
		}
	}
}

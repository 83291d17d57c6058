/*
 * Reads a reset token from the launching intent, checks the two password fields and posts the
 * confirmed password with that token to the web service on a background task. The click handler
 * stores the trimmed confirmation in confirmPass before starting the task, because doInBackground
 * reads that field. On a success status the task opens Sign_In and closes this screen; otherwise
 * it shows the server message or a no-answer toast.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.ImageLoader;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPassword extends Activity {
	EditText et_enter_new, et_confirm_new;
	Button save_password;
	String newPass, confirmPass;
	int user_email_Token;
	private ImageLoader imgLoader;
	ImageView logo_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_password);
		// getExtras() is null when the activity starts without extras, which throws here; a
		// missing key gives 0.
		user_email_Token = getIntent().getExtras().getInt("user_email_Token");
		et_enter_new = (EditText) findViewById(R.id.et_enter_new);
		et_confirm_new = (EditText) findViewById(R.id.et_confirm_new);
		save_password = (Button) findViewById(R.id.save_password);
		imgLoader = new ImageLoader(this, null);
		logo_image = (ImageView) findViewById(R.id.logo_image);
		imgLoader.DisplayImage(GeneralValues.logo_Url, logo_image);
		save_password.setBackgroundColor(Color.parseColor(GeneralValues.header));
		save_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (et_enter_new.getText().toString().trim().isEmpty()) {
					et_enter_new.requestFocus();
					et_enter_new.setError(getResources().getString(R.string.fillMandatory));
				} else if (et_confirm_new.getText().toString().trim().isEmpty()) {
					et_confirm_new.requestFocus();
					et_confirm_new.setError(getResources().getString(R.string.fillMandatory));
				} else if ((et_enter_new.getText().toString().equals(et_confirm_new.getText().toString()))) {
					confirmPass = et_confirm_new.getText().toString().trim();
					new Set_New_Pass_Async().execute();
				} else {
					Toast.makeText(NewPassword.this, "Password not Matched", Toast.LENGTH_LONG).show();
				}
			}

		});

	}

	class Set_New_Pass_Async extends AsyncTask<Void, Void, JSONObject> {
		String mResult = null;
		InputStream mInputStreamis = null;
		/**
		 * Set to 2 when no stream comes back, and to 3 on an empty body or any exception.
		 */
		int checkResponse = 0;
		ContainerClass sSetconnection = new ContainerClass();

		@Override
		protected void onPreExecute() {
			ContainerClass.viewProgressVisible(NewPassword.this,
					getString(R.string.Loader_Wait));
		}

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			JSONObject json = new JSONObject();
			JSONObject mjson = new JSONObject();
			try {
				json.put("token_from_email", user_email_Token);
				json.put("password", confirmPass);
				mjson.put("data", json);
				mjson.put("action", "RequestChangePassword");
				mjson.put("status", "Request");

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String mUrl = GeneralValues.WB_URL;
			JSONObject jObj = null;
			try {
				mInputStreamis = sSetconnection.connectionEstablished(mUrl, mjson);

				if (mInputStreamis != null) {
                    mResult = sSetconnection.converResponseToString(mInputStreamis);
                    // An empty body leaves jObj null, which onPostExecute reports as no answer.
                    if(!mResult.equals("")) {
                        jObj = new JSONObject(mResult);
                    }else{
                        checkResponse = 3;
                    }

                } else {
                    checkResponse = 2;
                }
            } catch (Exception e) {
                checkResponse = 3;
            }
			return jObj;

		}

		@Override
		protected void onPostExecute(JSONObject jObj) {
			ContainerClass.viewProgressGone();
			try {
				Log.i("Result", jObj + "");
				// A null result, or a missing "data" or "status" key, throws here and ends in the
				// no-answer toast.
				JSONObject data = jObj.getJSONObject("data");
				if (data.getString("status").equals("success")) {
					Intent intent = new Intent(NewPassword.this, Sign_In.class);
					startActivity(intent);
					// Finishing keeps the back button from returning to this form after the
					// password is saved.
					finish();
				} else {
					// A missing "message" key also throws and falls to the no-answer toast.
					Toast.makeText(getApplication(), data.getString("message"),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplication(), R.string.noAnswer, Toast.LENGTH_LONG).show();
			}
		}

	}
}

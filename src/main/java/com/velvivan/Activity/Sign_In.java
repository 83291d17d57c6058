/*
 * Checks the two fields on the main thread and copies their text into st_email and st_password.
 * Sign_In_Async then posts a RequestLogin envelope with those values and app_Id to
 * GeneralValues.WB_URL and parses the reply off the main thread. Its onPostExecute, back on the UI
 * thread, either routes onward or shows a message. A null reply, unparsable JSON or a missing key
 * all end in the same noAnswer toast.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.ImageLoader;
import com.velvivan.Utilities.MyCustomTextView;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen. A "success" reply stores the session token and the owner's name and journal
 * email setting, starts push registration, and opens Signup_addpet for an account without pets,
 * else ClinicDetail.
 */
public class Sign_In extends Activity implements View.OnClickListener {

    EditText email, password;
    Button sign_in;
    MyCustomTextView forgot_password;
    /**
     * Snapshots of the field text taken in onClick just before the task starts; doInBackground
     * reads these rather than the views.
     */
    String st_email, st_password;
    /**
     * The app's named preferences file, holding the session "Token" that SplashScreen and
     * RegistrationIntentService read.
     */
    SharedPreferences spf;
    private ImageLoader imgLoader;
    ImageView logo_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);

        imgLoader = new ImageLoader(this, null);
        spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), MODE_PRIVATE);

        logo_image = (ImageView) findViewById(R.id.logo_image);
        email = (EditText) findViewById(R.id.et_signin_email);
        password = (EditText) findViewById(R.id.et_signin_password);
        sign_in = (Button) findViewById(R.id.sign_in);
        forgot_password = (MyCustomTextView) findViewById(R.id.forgot_password);
        sign_in.setOnClickListener(this);
        forgot_password.setOnClickListener(this);
        // logo_Url and header hold whatever SplashScreen last copied from the clinic document.
        imgLoader.DisplayImage(GeneralValues.logo_Url, logo_image);

        // Color.parseColor throws IllegalArgumentException on a colour string it does not
        // recognise.
        sign_in.setBackgroundColor(Color.parseColor(GeneralValues.header));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in:
                if (email.getText().toString().trim().isEmpty()) {
                    email.requestFocus();
                    email.setError(getResources().getString(R.string.fillMandatory));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                    email.requestFocus();
                    email.setError(getResources().getString(R.string.invalidEmail));
                } else if (password.getText().toString().trim().isEmpty()) {
                    password.requestFocus();
                    password.setError(getResources().getString(R.string.fillMandatory));
                } else {
                    st_email = email.getText().toString();
                    st_password = password.getText().toString();
                    new Sign_In_Async().execute();
                }
                break;

            case R.id.forgot_password:
                // finish() removes this screen from the back stack, so Back from Forgot_Password
                // does not return here.
                startActivity(new Intent(Sign_In.this, Forgot_Password.class));
                finish();
                break;

            default:
                break;
        }
    }

    /*****************
     * Asyntask for JsonObject to Server for Login Request
     **************/
    class Sign_In_Async extends AsyncTask<Void, Void, JSONObject> {
        String mResult = null;
        InputStream mInputStreamis = null;
        ContainerClass sSetconnection = new ContainerClass();

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the request; viewProgressGone in onPostExecute hides
            // it on every outcome.
            ContainerClass.viewProgressVisible(Sign_In.this, getString(R.string.Loader_Wait));
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject json = new JSONObject();
            JSONObject mjson = new JSONObject();
            try {
                json.put("email", st_email);
                json.put("password", st_password);
                json.put("app_id", getString(R.string.app_Id));
                mjson.put("data", json);
                mjson.put("action", "RequestLogin");
                mjson.put("status", "Request");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String mUrl = GeneralValues.WB_URL;
            JSONObject jObj = null;
            // jObj stays null when there is no stream, the body is empty or the JSON does not
            // parse. onPostExecute treats all three alike.
            try {
                mInputStreamis = sSetconnection.connectionEstablished(mUrl, mjson);
                if (mInputStreamis != null) {
                    mResult = sSetconnection.converResponseToString(mInputStreamis);
                    if (!mResult.equals("")) {
                        jObj = new JSONObject(mResult);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject jObj) {
            ContainerClass.viewProgressGone();
            try {
                Log.i("Result", "" + jObj);
                // A null jObj throws NullPointerException here. The catch turns that into the
                // noAnswer toast, as it does for a reply without "data" or "status".
                JSONObject data = jObj.getJSONObject("data");
                if (data.getString("status").equals("success")) {
                    // commit() writes synchronously, so the token is stored before
                    // RegistrationIntentService reads it.
                    spf.edit().putString("Token", data.getString("token")).commit();
                    // MyPet_Journal reads these two from the default preferences.
                    PreferenceManager.getDefaultSharedPreferences(Sign_In.this).edit()
                            .putString("userName", data.getString("name"))
                            .putString("Email_journals", data.getString("email_journals")).commit();
                    // Started only after the token is saved, because the service sends that token
                    // along with the device token.
                    startService(new Intent(Sign_In.this, RegistrationIntentService.class));

                    // org.json's getInt also accepts a numeric string such as "0". Zero pets opens
                    // Signup_addpet; any other count opens ClinicDetail.
                    if (data.getInt("pet_count") == 0) {
                        startActivity(new Intent(Sign_In.this, Signup_addpet.class));
                    } else {
                        startActivity(new Intent(Sign_In.this, ClinicDetail.class));
                    }
                    finish();
                } else {
                    // A non-success status keeps the user on this screen and shows the server's
                    // own message.
                    Toast.makeText(getApplication(), data.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplication(), R.string.noAnswer, Toast.LENGTH_LONG).show();
            }
        }
    }
}

/*
 * Makes one request, RequestClinicDetail carrying only app_Id, through Clinic_Detail_Async. On a
 * success reply it copies header, buttons and Logo into the static GeneralValues fields that the
 * other screens read for their colours and logo. It also saves the whole data object in the named
 * preferences and then routes on. On any other reply or a failure it stays open and shows a
 * message.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.ImageLoader;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. Asks the server for the clinic document, keeps it as "JsonData", sets the clinic's
 * colours and logo, then opens ClinicDetail when a "Token" is stored, else Sign_In.
 */
public class SplashScreen extends Activity {

    /**
     * The app's named preferences file, shared with Sign_In for "Token" and holding the cached
     * "JsonData".
     */
    SharedPreferences spf;
    private ImageLoader imgLoader;
    ImageView logo_image;
    TextView tv_splash_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        imgLoader = new ImageLoader(this, null);
        logo_image = (ImageView) findViewById(R.id.logo_image);
        tv_splash_message = (TextView) findViewById(R.id.tv_splash_message);
        spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), MODE_PRIVATE);

        // Run from onCreate, so each new instance of this activity, including one recreated by the
        // system, fetches the clinic document again.
        new Clinic_Detail_Async().execute();
    }

    /*****************
     * Asyntask for JsonObject to Server for Clinic Detail Request
     **************/
    class Clinic_Detail_Async extends AsyncTask<Void, Void, JSONObject> {
        String mResult = null;
        InputStream mInputStreamis = null;
        ContainerClass sSetconnection = new ContainerClass();

        @Override
        protected void onPreExecute() {
            // Shown before the request; viewProgressGone runs first in onPostExecute whatever the
            // outcome.
            ContainerClass.viewProgressVisible(SplashScreen.this, getString(R.string.Loader_Wait));
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject json = new JSONObject();
            JSONObject mjson = new JSONObject();
            try {
                json.put("app_id", getString(R.string.app_Id));
                mjson.put("data", json);
                mjson.put("action", "RequestClinicDetail");
                mjson.put("status", "Request");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String mUrl = GeneralValues.WB_URL;
            JSONObject jObj = null;
            try {
                // Logs the URL and envelope concatenated as one string.
                Log.i("Json--->", mUrl + mjson);
                mInputStreamis = sSetconnection.connectionEstablished(mUrl, mjson);
                if (mInputStreamis != null) {
                    mResult = sSetconnection.converResponseToString(mInputStreamis);
                    // An empty body leaves jObj null, and onPostExecute handles that the same as a
                    // failed connection.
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
                // A null jObj or a reply without "data" throws here and lands in the catch below.
                JSONObject data = jObj.getJSONObject("data");
                if (data.getString("status").equals("success")) {
                    JSONObject clinicDetail = data.getJSONObject("clinicDetail");
                    // These statics are written only here in the shown code and last only while
                    // the process lives. Sign_In, User_Profile and the other shown screens read
                    // header and logo_Url from them.
                    GeneralValues.header = clinicDetail.getString("header");
                    GeneralValues.buttons = clinicDetail.getString("buttons");
                    GeneralValues.logo_Url = clinicDetail.getString("Logo");
                    // The whole data object, status included, is stored as JSON text under
                    // "JsonData".
                    spf.edit().putString("JsonData", data.toString()).commit();
                    imgLoader.DisplayImage(GeneralValues.logo_Url, logo_image);

                    // A stored session token means the user signed in before.
                    if (spf.getString("Token", "").equals("")) {
                        startActivity(new Intent(SplashScreen.this, Sign_In.class));
                    } else {
                        startActivity(new Intent(SplashScreen.this, ClinicDetail.class));
                    }
                    finish();
                } else {
                    // No retry runs from here; the screen just shows the server's message.
                    tv_splash_message.setText(data.getString("message"));
                }
            } catch (Exception e) {
                // No (usable) answer: say so and stay on this screen.
                tv_splash_message.setText(R.string.noAnswer);
            }
        }
    }
}

/*
 * On create, UserProfile_Async fetches the profile with the stored session token and caches the
 * reply's user_profile object. showProfile copies that cache into the four fields. setEditing
 * switches the name, phone and home number fields together with the two labels, and onClick reads
 * the labels back to choose an action. An update posts the three trimmed values and, on success,
 * writes them into the cache and the stored userName. A reply status of "0" ends the screen
 * through a dialog.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.MyExceptionHandler;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The owner's details, read-only until "Edit". As in AddPet, the state lives in the labels:
 * tv_save reads "Edit" or "Update", tv_back reads "Back" or "Cancel". The email is never edited.
 */
public class User_Profile extends Activity implements View.OnClickListener {
    TextView tv_save, tv_back;
    EditText et_name, et_email, et_phone, et_home_no;
    SharedPreferences spf;
    String Token;
    RelativeLayout relativeHeader1;
    JSONObject user_profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);

        // The handler is process-wide, so it stays in place for every thread after this activity
        // finishes.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashScreen.class));
        spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), Context.MODE_PRIVATE);
        // Read once per onCreate; it is "" if no sign-in ever stored one.
        Token = spf.getString("Token", "");

        et_name = (EditText) findViewById(R.id.et_name);
        et_email = (EditText) findViewById(R.id.et_email);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_home_no = (EditText) findViewById(R.id.et_home_no);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_back = (TextView) findViewById(R.id.tv_back);
        relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
        relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));

        // setEditing never touches et_email, so the email stays disabled in both modes.
        et_email.setEnabled(false);
        // Sets the labels to "Edit" and "Back" before any click, since onClick only acts on those
        // exact texts.
        setEditing(false);
        tv_save.setOnClickListener(this);
        tv_back.setOnClickListener(this);

        new UserProfile_Async("RequestUserProfile").execute();
    }

    /**
     * Writes the labels that onClick compares against. Any change to these strings must match
     * there, or taps do nothing.
     */
    private void setEditing(boolean editing) {
        et_name.setEnabled(editing);
        et_phone.setEnabled(editing);
        et_home_no.setEnabled(editing);
        tv_save.setText(editing ? "Update" : "Edit");
        tv_back.setText(editing ? "Cancel" : "Back");
    }

    // Fills the fields from the last user_profile the server sent.
    private void showProfile() {
        // optString returns "" for a missing key, so an absent field shows blank instead of
        // throwing.
        et_name.setText(user_profile.optString("name"));
        et_email.setText(user_profile.optString("email"));
        et_phone.setText(user_profile.optString("phone"));
        et_home_no.setText(user_profile.optString("home_no"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // The label text decides the action: "Back" leaves the screen, "Cancel" drops
                // unsaved edits.
                if (tv_back.getText().equals("Back")) {
                    finish();
                } else if (tv_back.getText().equals("Cancel")) {
                    setEditing(false);
                    // user_profile stays null until a fetch succeeds. Until then Cancel only locks
                    // the fields and keeps whatever text is in them.
                    if (user_profile != null) {
                        showProfile();
                    }
                }
                break;
            case R.id.tv_save:
                if (tv_save.getText().equals("Edit")) {
                    setEditing(true);
                } else if (tv_save.getText().equals("Update")) {
                    // The fields stay editable while the update runs; setEditing(false) happens
                    // only on a success reply.
                    new UserProfile_Async("RequestUpdateUserProfile").execute();
                }
                break;
        }
    }

    /**
     * action is "RequestUserProfile" (fills the fields) or "RequestUpdateUserProfile" (sends the
     * edited fields, then back to read-only).
     */
    class UserProfile_Async extends AsyncTask<Void, Void, JSONObject> {

        String action;
        String mResult = null;
        InputStream mInputStreamis = null;
        ContainerClass sSetconnection = new ContainerClass();
        /**
         * Filled in onPreExecute on the UI thread, where reading the EditTexts is allowed, and
         * only wrapped into the envelope in doInBackground.
         */
        JSONObject json = new JSONObject();

        /**
         * Only "RequestUpdateUserProfile" adds the edited fields; any other action sends just the
         * token.
         */
        UserProfile_Async(String action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            ContainerClass.viewProgressVisible(User_Profile.this, getString(R.string.Loader_Wait));
            try {
                json.put("token", Token);
                // Values are trimmed before sending, so " 555 1234 " goes out as "555 1234".
                if (action.equals("RequestUpdateUserProfile")) {
                    json.put("name", et_name.getText().toString().trim());
                    json.put("phone", et_phone.getText().toString().trim());
                    json.put("home_no", et_home_no.getText().toString().trim());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject mjson = new JSONObject();
            try {
                mjson.put("data", json);
                mjson.put("action", action);
                mjson.put("status", "Request");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            JSONObject jObj = null;
            try {
                mInputStreamis = sSetconnection.connectionEstablished(GeneralValues.WB_URL, mjson);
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
                // A null jObj throws here, and the catch shows the noAnswer toast.
                JSONObject data = jObj.getJSONObject("data");
                Log.e("data", "" + data);
                String status = data.getString("status");
                if (status.equals("success")) {
                    // A fetch replaces the cached object wholesale.
                    if (action.equals("RequestUserProfile")) {
                        user_profile = data.getJSONObject("user_profile");
                    } else {
                        // The cache is updated from the trimmed field text, not from the reply.
                        // showProfile then shows exactly what was sent, so " Ann " becomes "Ann".
                        user_profile.put("name", et_name.getText().toString().trim());
                        // MyPet_Journal's mail signs with the stored name, as Sign_In stores it.
                        PreferenceManager.getDefaultSharedPreferences(User_Profile.this).edit()
                                .putString("userName", user_profile.getString("name")).commit();
                        user_profile.put("phone", et_phone.getText().toString().trim());
                        user_profile.put("home_no", et_home_no.getText().toString().trim());
                        Toast.makeText(getApplication(), data.getString("message"), Toast.LENGTH_LONG).show();
                        setEditing(false);
                    }
                    showProfile();
                } else if (status.equals("0")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(User_Profile.this).create();
                    alertDialog.setTitle("Warning");
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(data.getString("message"));
                    alertDialog.setIcon(R.mipmap.app_icon);
                    alertDialog.setButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    // Sends the whole task behind other apps after this screen
                                    // closes.
                                    moveTaskToBack(true);
                                }
                            });
                    alertDialog.show();
                } else {
                    // Any other status keeps the current mode and field text and shows the
                    // server's message.
                    Toast.makeText(getApplication(), data.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplication(), R.string.noAnswer, Toast.LENGTH_LONG).show();
            }
        }
    }
}

/*
 * Runs the forgot-password screen: it checks the typed email, sends it to the shared web-service
 * address on a background task, and passes the server's token on to the verification screen. A
 * click on the retrieve button validates the field, stores the text in st_email and starts
 * Forgot_password_Asyc. That task reads st_email, so the field must be set before execute.
 * Progress is shown before the request and hidden in onPostExecute on every outcome, and then the
 * reply decides between a dialog that leads to Verification_Code and a toast.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Forgot_Password extends Activity implements View.OnClickListener {

    EditText email;
    Button retrive_pass, signIn;
    String st_email;
    private ImageLoader imgLoader;
    ImageView logo_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

        // The second argument is passed as null, and the loader is used only for the logo below.
        imgLoader = new ImageLoader(this, null);

        logo_image = (ImageView) findViewById(R.id.logo_image);
        email = (EditText) findViewById(R.id.et_forgot_email);
        retrive_pass = (Button) findViewById(R.id.retrive_pass);
        signIn = (Button) findViewById(R.id.remember_pass);
        retrive_pass.setOnClickListener(this);
        signIn.setOnClickListener(this);
        imgLoader.DisplayImage(GeneralValues.logo_Url, logo_image);

        // Both buttons take the colour string shared in GeneralValues.header, and Color.parseColor
        // throws IllegalArgumentException if that text is not a colour it can parse.
        signIn.setBackgroundColor(Color.parseColor(GeneralValues.header));
        retrive_pass.setBackgroundColor(Color.parseColor(GeneralValues.header));




    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retrive_pass:

                if (!email.getText().toString().trim().isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                    // The untrimmed text is what is sent.
                    st_email = email.getText().toString();
                    new Forgot_password_Asyc().execute();

                } else {
                    if (email.getText().toString().trim().isEmpty()) {
                        email.requestFocus();
                        email.setError(getResources().getString(R.string.fillMandatory));
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                        email.requestFocus();
                        email.setError(getResources().getString(R.string.invalidEmail));
                    }
                }
                break;

            case R.id.remember_pass:
                Intent remember_pass = new Intent(Forgot_Password.this, Sign_In.class);
                startActivity(remember_pass);
                // Finishing takes this screen out of the back stack, so Back from sign-in does not
                // come back here.
                finish();
                break;

            default:
                break;
        }

    }

    /*****************
     * Asyntask for JsonObject to Server for Forgot Password Request
     **************/
    class Forgot_password_Asyc extends AsyncTask<Void, Void, JSONObject> {
        /**
         * These fields belong to one task object, and each click builds a new task, so no state
         * carries over between requests.
         */
        String mResult = null;

        InputStream mInputStreamis = null;

        int checkResponse = 0;
        private String text = "";

        ContainerClass sSetconnection = new ContainerClass();

        @Override
        protected void onPreExecute() {
            ContainerClass.viewProgressVisible(Forgot_Password.this, getString(R.string.Loader_Wait));
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            // The request is wrapped in an envelope. The inner "data" object holds "email" and
            // "app_id", and the outer one adds "action" and "status".
            JSONObject json = new JSONObject();
            JSONObject mjson = new JSONObject();
            try {

                json.put("email", st_email);
                json.put("app_id", getString(R.string.app_Id));
                mjson.put("data", json);
                mjson.put("action", "RequestForgotPassword");
                mjson.put("status", "Request");

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String mUrl = GeneralValues.WB_URL;
            JSONObject jObj = null;
            try {
                Log.i("Json--->", mUrl + mjson);
                // A null stream, an empty reply or any exception leaves jObj null, and
                // onPostExecute then shows the no-answer toast.
                mInputStreamis = sSetconnection.connectionEstablished(mUrl, mjson);

                if (mInputStreamis != null) {
                    mResult = sSetconnection.converResponseToString(mInputStreamis);

                    if (!mResult.equals("")) {
                        jObj = new JSONObject(mResult);

                    } else
                        checkResponse = 3;
                } else
                    checkResponse = 2;
            } catch (Exception e) {
                checkResponse = 3;
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject jObj) {
            // The progress is hidden before anything that can throw, so it goes away on the error
            // path too.
            ContainerClass.viewProgressGone();
            try {
                Log.i("Result",
                        "" + jObj);
                // With a null reply, or with "data" or "status" missing, this throws and the catch
                // shows the no-answer toast.
                JSONObject data = jObj.getJSONObject("data");

                if (data.getString("status").equals("success")) {
                    // getInt throws if the token is absent or not numeric, and in that case no
                    // dialog appears and the no-answer toast shows.
                    final int token = data.getInt("token");
                    AlertDialog alertDialog = new AlertDialog.Builder(Forgot_Password.this).create();

// Setting Dialog Title
                    alertDialog.setTitle("Message Dialog");

// Setting Dialog Message
                    alertDialog.setMessage(data.getString("message"));

// Setting Icon to Dialog
                    alertDialog.setIcon(R.mipmap.app_icon);

// Setting OK Button
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        // Only the OK button moves on. It sends the token as the int extra "token"
                        // and finishes this screen.
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(Forgot_Password.this, Verification_Code.class);
                            intent.putExtra("token", token);
                            startActivity(intent);
                            finish();
                        }

                    });

// Showing Alert Message
                    alertDialog.show();
                } else {
                    // A reply whose status is anything other than "success" shows the server's own
                    // message, and the user stays on this screen to try again.
                    Toast.makeText(getApplication(), data.getString("message"), Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                Toast.makeText(getApplication(), R.string.noAnswer, Toast.LENGTH_LONG).show();
            }
        }
    }
}

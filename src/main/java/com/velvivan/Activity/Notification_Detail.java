package com.velvivan.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.ImageLoader;
import com.velvivan.Utilities.MyCustomTextView;
import com.velvivan.Utilities.MyExceptionHandler;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity is used when user is click on respective notification list item
 * and shows the title, date, subject, description and image loaded from the web service
 **/
public class Notification_Detail extends Activity {
    MyCustomTextView noti_title, noti_Description, noti_date, noti_Subject, home;
    ImageView noti_imageview;
    /**
     * Both default to a single space and are replaced only when extras exist; a key missing from
     * those extras turns the field into null.
     */
    String Type = " ", Notify_Id = " ";

    private ImageLoader imgLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_detail);

        //set the global catch exception
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(Notification_Detail.this, SplashScreen.class));


        if (getIntent().getExtras() != null) {
            Type = getIntent().getExtras().getString("Type");
            Notify_Id = getIntent().getExtras().getString("Notify_Id");
        }


        // Assign the id according to XML
        home = (MyCustomTextView) findViewById(R.id.Home);
        noti_title = (MyCustomTextView) findViewById(R.id.noti_title);
        noti_date = (MyCustomTextView) findViewById(R.id.noti_date);
        noti_Subject = (MyCustomTextView) findViewById(R.id.noti_Subject);
        noti_Description = (MyCustomTextView) findViewById(R.id.noti_Description);
        noti_imageview = (ImageView) findViewById(R.id.noti_imageview);
        // Scrolling movement lets long subject and description text scroll inside their own views.
        noti_Description.setMovementMethod(new ScrollingMovementMethod());
        noti_Subject.setMovementMethod(new ScrollingMovementMethod());
        imgLoader = new ImageLoader(this, null);

        /**Restart from the splash screen in a fresh task on clicking on the Home logo on top**/
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Notification_Detail.this, SplashScreen.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the task, this one included, so
                // the splash screen starts on a fresh stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // The request is started from onCreate, so each recreation of this activity fetches the
        // details again.
        new Notification_details_Async().execute();
    }


    /**
     * AsyncTask in which Webservice is called and Sending Request And getting
     * Response with the notification details
     */
    class Notification_details_Async extends AsyncTask<Void, Void, JSONObject> {
        String mResult = null;
        InputStream mInputStreamis = null;
        int checkResponse = 0;
        ContainerClass sSetconnection = new ContainerClass();

        //When AsyncCLass execution Start
        @Override
        protected void onPreExecute() {
            ContainerClass.viewProgressVisible(Notification_Detail.this, getString(R.string.Loader_Wait));
        }


        @Override
        protected JSONObject doInBackground(Void... arg0) {
            JSONObject json = new JSONObject();
            JSONObject mjson = new JSONObject();
            try {

                // JSONObject.put with a null value removes the key, so a null id or type is left
                // out of the request rather than sent as null.
                json.put("id", Notify_Id);
                json.put("type", Type);
                mjson.put("data", json);
                mjson.put("action", "RequestOfferDetailPage");
                mjson.put("status", "Request");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            String mUrl = GeneralValues.WB_URL;
            JSONObject jObj = null;
            try {
                mInputStreamis = sSetconnection.connectionEstablished(mUrl, mjson);
                if (mInputStreamis != null) {
                    mResult = sSetconnection.converResponseToString(mInputStreamis);
                    // An empty body leaves the result null.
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
                e.printStackTrace();
            }
            return jObj;

        }

        @Override
        protected void onPostExecute(JSONObject jObj) {
            // The loader is hidden before parsing so it disappears even when the result is null
            // and the catch is reached.
            ContainerClass.viewProgressGone();
            try {
                // A null result throws here and ends in the catch, which shows the no-answer toast.
                JSONObject data = jObj.getJSONObject("data");
                Log.e("data", data + "");
                if (data.getString("status").equals("success")) {

                    JSONObject notify_details = data.getJSONObject("notify_details");
                    // The text views are made visible only once the status is success.
                    noti_title.setVisibility(View.VISIBLE);
                    noti_date.setVisibility(View.VISIBLE);
                    noti_Description.setVisibility(View.VISIBLE);
                    noti_Subject.setVisibility(View.VISIBLE);
                    noti_title.setText(notify_details.getString("title"));

                    // The exact title "Notification From Your Vet" selects a text-only layout: the
                    // message becomes the description, the subject is hidden, and desc and image
                    // are neither read nor loaded.
                    if(notify_details.getString("title").equals("Notification From Your Vet")){
                        noti_date.setText(notify_details.getString("date"));
                        noti_Subject.setVisibility(View.GONE);
                        noti_Description.setText(notify_details.getString("message"));
                    }else{
                        // On this branch date, message, desc and image are all required; a missing
                        // key throws part way, leaving the fields set so far and the visible views
                        // as they are, and the no-answer toast shows.
                        noti_date.setText(notify_details.getString("date"));
                        noti_Subject.setText(notify_details.getString("message"));
                        noti_Description.setText(notify_details.getString("desc"));
                        imgLoader.DisplayImage(notify_details.getString("image"), noti_imageview);
                    }

                } else {
                    Toast.makeText(getApplication(), data.getString("message"), Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {

                e.printStackTrace();
                Toast.makeText(getApplication(), R.string.noAnswer, Toast.LENGTH_LONG).show();
            }
        }
    }
}

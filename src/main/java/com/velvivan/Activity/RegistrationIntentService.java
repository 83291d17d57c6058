/*
 * Fetches this install's push token on the IntentService worker thread and sends it to
 * GeneralValues.WB_URL through ContainerClass. The request is a RequestRegisterDevice envelope
 * that also carries the stored session "Token". The result goes into the default preferences as a
 * boolean, true only when the reply's data.status is "success". REGISTRATION_COMPLETE is broadcast
 * every time, even when a step throws.
 */
package com.velvivan.Activity;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Gets this install's push token and registers it with the server for the signed-in account.
 * Started by Sign_In and again by MyInstanceIDListenerService on a token refresh.
 */
public class RegistrationIntentService extends IntentService {

    /**
     * Also passed to super(), so it names the service's worker thread as well as the log lines.
     */
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Starts false, so a thrown exception or a null stream leaves it false.
        boolean sent = false;
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken makes a network call, which is why it runs in onHandleIntent's worker
            // thread rather than on the main thread. The null argument passes no extra options.
            String device_token = instanceID.getToken(getString(R.string.app_Id),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "Push token: " + device_token);

            // {"data":{"token":..,"device_token":..,"device_type":"android"},"action":"RequestRegisterDevice","status":"Request"}
            JSONObject json = new JSONObject();
            JSONObject mjson = new JSONObject();
            // The session token comes from the app's named preferences file, not the default one.
            // Before any sign-in it is read as "" and sent that way.
            json.put("token", getSharedPreferences(getString(R.string.shared_Prefrence_Key), MODE_PRIVATE).getString("Token", ""));
            json.put("device_token", device_token);
            json.put("device_type", "android");
            mjson.put("data", json);
            mjson.put("action", "RequestRegisterDevice");
            mjson.put("status", "Request");

            ContainerClass sSetconnection = new ContainerClass();
            InputStream mInputStreamis = sSetconnection.connectionEstablished(GeneralValues.WB_URL, mjson);
            if (mInputStreamis != null) {
                String mResult = sSetconnection.converResponseToString(mInputStreamis);
                Log.i("Result", mResult);
                // A non-JSON body or a missing "data" or "status" key throws, so the catch below
                // leaves sent false.
                sent = new JSONObject(mResult).getJSONObject("data").getString("status").equals("success");
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
        // Whether the server took the token; nothing reads it, as every sign-in and token refresh registers again.
        sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, sent).apply();
        // Sent after the flag is written, so a receiver that reads SENT_TOKEN_TO_SERVER sees this
        // run's value.
        sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
}

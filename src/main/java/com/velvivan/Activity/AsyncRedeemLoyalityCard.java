/*
 * Asks the web service to redeem a slot on one loyalty card, using the stored token plus a
 * password, and reports the reply's status and message to a RedeemLoyalityAsyncCallback. The
 * constructor keeps the slot, card id and password. onPreExecute shows a wait loader, and
 * doInBackground sends the request envelope through ContainerClass and parses the reply.
 * onPostExecute hides the loader and forwards the two strings, or a fail status with the no-answer
 * text when the reply can't be used.
 */
package com.velvivan.Activity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.RedeemLoyalityAsyncCallback;

import java.io.InputStream;

import org.json.JSONObject;

public class AsyncRedeemLoyalityCard extends AsyncTask<Void, Void, JSONObject> {

    Context context;
    String mResult = null;
    ContainerClass sSetconnection;
    InputStream mInputStreamis = null;
    int checkResponse = 0;
    private RedeemLoyalityAsyncCallback listener = null;
    String card_id = null;
    String password = null;
    String slot_no = null;

    /**
     * Arguments come in the order slot, card id, password, which differs from the field order, so
     * callers must follow this signature.
     */
    public AsyncRedeemLoyalityCard(Context context, String slot_no, String card_id, String password, RedeemLoyalityAsyncCallback listener) {
        this.context = context;
        sSetconnection = new ContainerClass();
        this.listener = listener;
        this.password = password;
        this.card_id = card_id;
        this.slot_no = slot_no;
    }

    protected void onPreExecute() {
        ContainerClass.viewProgressVisible(context, context.getString(R.string.Loader_Wait));
    }

    @Override
    protected JSONObject doInBackground(Void... params) {

        JSONObject json = new JSONObject();
        JSONObject mjson = new JSONObject();
        try {
            String Token = context.getSharedPreferences(context.getString(R.string.shared_Prefrence_Key),
                    Context.MODE_PRIVATE).getString("Token", "");
            // A missing token is sent as an empty string. Any exception while building the request
            // is only printed, and the request is still sent with the fields added so far.
            json.put("token", Token);
            json.put("card_id", card_id);
            json.put("password", password);
            json.put("slot_no", slot_no);
            mjson.put("data", json);
            mjson.put("action", "RequestRedeemLoyalityCard");
            mjson.put("status", "Request");
            // Only the action is logged; the request data carries the token and password
            Log.i("Request card", mjson.optString("action"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String mUrl = GeneralValues.WB_URL;
        JSONObject jObj = null;
        try {
            Log.i("Json--->", "" + mjson.optString("action"));
            mInputStreamis = sSetconnection.connectionEstablished(mUrl, mjson);

            // A null stream, an empty body or a parse failure all leave jObj null for
            // onPostExecute.
            if (mInputStreamis != null) {
                mResult = sSetconnection.converResponseToString(mInputStreamis);
                Log.i("mResult--->", "" + mResult);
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
        return jObj;
    }

    protected void onPostExecute(JSONObject result) {

        // The loader is hidden before the reply is read, so it is cleared on the failure path too.
        ContainerClass.viewProgressGone();
        try {
            JSONObject data = result.getJSONObject("data");
            Log.i("result json", data.toString());
            String status = data.getString("status");
            // Both keys are required: if either is missing, or result is null, the catch passes
            // "fail" with the no-answer message. The status is passed on unchecked.
            String message = data.getString("message");
            listener.processfinish(status, message);
        } catch (Exception e) {
            e.printStackTrace();
            listener.processfinish("fail", context.getString(R.string.noAnswer));
        }
    }

}

/*
 * Fetches the user's loyalty cards from the web service on a background thread and hands them to a
 * LoyaltyCardsAsyncCallback. The constructor stores the context and listener. onPreExecute shows a
 * wait loader. doInBackground builds a request envelope with the app id and the stored token,
 * posts it through ContainerClass and parses the reply into a JSONObject. onPostExecute hides the
 * loader, turns each entry of the reply's card array into a LoyalityCardsDetail and passes the
 * list on. AsyncTask runs these steps in that order, with the first and last on the UI thread,
 * where the toasts and the loader are touched.
 */
package com.velvivan.Activity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.velvivan.Model.LoyalityCardsDetail;
import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.LoyaltyCardsAsyncCallback;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncLoyaltyCards extends AsyncTask<Void, Void, JSONObject> {

    /**
     * Receives the card list from onPostExecute; on any failure it is given an empty list rather
     * than null.
     */
    private LoyaltyCardsAsyncCallback listener = null;
    Context context;
    String mResult = null;
    ContainerClass sSetconnection;
    InputStream mInputStreamis = null;
    int checkResponse = 0;

    public AsyncLoyaltyCards(Context context, LoyaltyCardsAsyncCallback listener) {
        this.context = context;
        sSetconnection = new ContainerClass();
        this.listener = listener;
    }

    protected void onPreExecute() {
        ContainerClass.viewProgressVisible(context, context.getString(R.string.Loader_Wait));
    }

    @Override
    protected JSONObject doInBackground(Void... params) {

        // json holds the request's data fields, and mjson is the envelope the server is sent,
        // wrapping json with the action name and a Request status.
        JSONObject json = new JSONObject();
        JSONObject mjson = new JSONObject();
        try {
            // The token comes from private shared preferences, and an empty token is sent if none
            // was saved. A JSONException in this block is only printed, so the request still goes
            // out with whatever fields were added before it.
            String Token = context.getSharedPreferences(context.getString(R.string.shared_Prefrence_Key),
                    Context.MODE_PRIVATE).getString("Token", "");
            json.put("app_id", context.getString(R.string.app_Id));
            json.put("token", Token);
            mjson.put("data", json);
            mjson.put("action", "RequestLoyalityCardsDetail");
            mjson.put("status", "Request");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String mUrl = GeneralValues.WB_URL;
        JSONObject jObj = null;
        try {
            // Only the action is logged; the request data carries the token
            Log.i("Json--->", "" + mjson.optString("action"));
            // A null stream skips parsing and leaves jObj null.
            mInputStreamis = sSetconnection.connectionEstablished(mUrl, mjson);

            if (mInputStreamis != null) {
                mResult = sSetconnection.converResponseToString(mInputStreamis);
                Log.i("mResult--->", "" + mResult);
                // An empty body also leaves jObj null, and a body that is not valid JSON throws
                // and is caught below with the same outcome.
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
        // Null stands for any failure, and onPostExecute turns it into the no-answer toast and an
        // empty list.
        return jObj;

    }

    protected void onPostExecute(JSONObject result) {

        // Hiding the loader before parsing keeps it from staying on screen when parsing fails.
        ContainerClass.viewProgressGone();
        ArrayList<LoyalityCardsDetail> cardsArray = new ArrayList<>();
        try {
            // A null result or a missing "data" or "status" key throws here, and the catch tells
            // the user and hands the listener an empty list.
            JSONObject data = result.getJSONObject("data");
            Log.i("result json", data.toString());
            String status = data.getString("status");
            // Any other status shows a failure toast, and the listener still gets the empty list.
            // For example, a reply whose data has status success and a two-item card array yields
            // two LoyalityCardsDetail objects in array order.
            if (status.equals("success")) {
                JSONArray cardsJsonArray = data.getJSONArray("LoyalityCardsDetail");
                for (int i = 0; i < cardsJsonArray.length(); i++) {
                    JSONObject cardJson = cardsJsonArray.getJSONObject(i);
                    LoyalityCardsDetail modelLoyaltyPoints = new LoyalityCardsDetail();
                    // Every field is read with getString, so one card lacking any key throws and
                    // the listener receives an empty list.
                    modelLoyaltyPoints.setId(cardJson.getString("id"));
                    modelLoyaltyPoints.setCardname(cardJson.getString("cardname"));
                    modelLoyaltyPoints.setStamp_no(cardJson.getString("stamp_no"));
                    modelLoyaltyPoints.setFree_stamp(cardJson.getString("free_stamp"));
                    modelLoyaltyPoints.setStamp_icon(cardJson.getString("stamp_icon"));
                    modelLoyaltyPoints.setDescription(cardJson.getString("description"));
                    modelLoyaltyPoints.setCard_header_image(cardJson.getString("card_header_image"));
                    modelLoyaltyPoints.setCard_background_image(cardJson.getString("card_background_image"));
                    modelLoyaltyPoints.setCard_header_color(cardJson.getString("card_header_color"));
                    modelLoyaltyPoints.setFree_slot_name(cardJson.getString("free_slot_name"));
                    modelLoyaltyPoints.setFree_slot_no(cardJson.getString("free_slot_no"));
                    modelLoyaltyPoints.setFree_slot_icon(cardJson.getString("free_slot_icon"));
                    modelLoyaltyPoints.setValidfrom(cardJson.getString("validfrom"));
                    modelLoyaltyPoints.setValidto(cardJson.getString("validto"));
                    modelLoyaltyPoints.setTotal_card_stamped(cardJson.getString("total_card_stamped"));
                    cardsArray.add(modelLoyaltyPoints);
                }
                Log.e("CardsArray", cardsArray.toString());
            } else {
                Toast.makeText(context, "Response Failed", Toast.LENGTH_LONG).show();
            }
            listener.processfinish(cardsArray);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.noAnswer, Toast.LENGTH_LONG).show();
            listener.processfinish(new ArrayList<>());
        }
    }
}

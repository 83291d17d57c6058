/*
 * Shows one coupon passed in the launching Intent and lets the user redeem it with a password
 * typed into a full-screen dialog. onCreate reads the coupon and heading from the Intent, fills
 * the views through declareMethod, styles the header and button from GeneralValues, and reads the
 * stored token. The Redeem button opens the dialog; its OK button stores the trimmed password in
 * redeemPass and starts RedeemCoupon. RedeemCoupon posts a JSON request off the UI thread and
 * reports the server's message back on it. The task reads userToken, redeemPass and model from the
 * activity and closes the dialog field on success.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivan.Model.ModelCoupons;
import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.ImageLoader;
import com.velvivan.Utilities.MyCustomTextView;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Promotion extends Activity implements View.OnClickListener {

    ModelCoupons model;

    Intent intent;
    SharedPreferences spf;
    ImageLoader imageLoader;
    ImageView coupon_image;
    TextView deal_title, deal_valid, deal_description, valid_date, show_discount, deal_detail, deal_disclaimer;
    String userToken;
    TextView tv_heading, tv_back;
    MyCustomTextView menu;
    RelativeLayout relativeHeader1;
    String heading, redeemPass;
    Button redeem_button;
    Dialog dialog;
    EditText redeem_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.promotion);

        intent = getIntent();
        // The launching Intent must carry a ModelCoupons under "model", because declareMethod
        // dereferences it straight away.
        model = (ModelCoupons) getIntent().getSerializableExtra("model");
        // Requires the Intent to have extras; the heading text is shown as-is in tv_heading.
        heading = intent.getExtras().getString("tv_heading");
        imageLoader = new ImageLoader(this, null);

        // Must stay after model is read and imageLoader is built, since declareMethod uses both to
        // fill the coupon views.
        declareMethod();
        relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
        redeem_button = (Button) findViewById(R.id.redeem_button);
        tv_heading = (TextView) findViewById(R.id.tv_heading);
        tv_back = (TextView) findViewById(R.id.tv_back);
        relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));
        redeem_button.setBackgroundColor(Color.parseColor(GeneralValues.buttons));

        redeem_button.setOnClickListener(this);
        tv_back.setOnClickListener(this);

        spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), MODE_PRIVATE);
        // The token defaults to an empty string when none was saved, and that value is still sent
        // in the redeem request.
        userToken = spf.getString("Token", "");
        tv_heading.setText(heading);
    }

    private void declareMethod() {
        coupon_image = (ImageView) findViewById(R.id.coupon_image);
        show_discount = (TextView) findViewById(R.id.show_discount);
        deal_title = (TextView) findViewById(R.id.deal_title);
        deal_description = (TextView) findViewById(R.id.deal_description);
        valid_date = (TextView) findViewById(R.id.valid_date);

        deal_valid = (TextView) findViewById(R.id.deal_valid);
        deal_disclaimer = (TextView) findViewById(R.id.deal_disclaimer);

        imageLoader.DisplayImage(model.getImage(), coupon_image);
        valid_date.setText(model.getValid_from() + " - " + model.getValid_to());
        deal_title.setText(model.getDeal_title());
        deal_description.setText(model.getDeal_description());
        deal_disclaimer.setText(model.getDisclaimer());
        // The discount label depends on the coupon type, compared case-insensitively: buy=2, get=1
        // gives "Buy 2 Get 1 Free"; a "price" discount of 5 gives "$5 OFF"; any other discount
        // type gives "5% OFF"; "custome_offer" gives "Coupon". For any other type the label keeps
        // whatever text the layout gives it.
        if (model.getCoupon_type().equalsIgnoreCase("buy_get")) {
            show_discount.setText("Buy " + model.getBuy() + " Get " + model.getGet() + " Free");
        } else if (model.getCoupon_type().equalsIgnoreCase("discount")) {

            if (model.getDiscount_type().equalsIgnoreCase("price")) {
                show_discount.setText("$" + model.getDiscount_price() + " OFF");
            } else {
                show_discount.setText(model.getDiscount_price() + "% OFF");
            }
        } else if (model.getCoupon_type().equalsIgnoreCase("custome_offer")) {
            show_discount.setText("Coupon");
        }
    }

    public boolean isTablet(Context context) {
        // Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the screen size class, which
        // is then compared with the xlarge and large constants.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    @Override
    public void onClick(View v) {
        // Only tv_back and redeem_button are given this listener in onCreate, so those two ids are
        // the cases that act.
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.redeem_button:
                dialogeRedeem();
                break;
            default:
                break;
        }
    }

    private void dialogeRedeem() {
        // Each tap builds a new Dialog and overwrites the field, so onPostExecute closes whichever
        // dialog was opened last.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // With back and outside touches both disabled, the dialog closes only through Cancel or a
        // successful redeem.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.redeem_coupon);
        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The default dimming is cleared and replaced by a nearly opaque dark backdrop (alpha 220
        // of 255) across the full-screen window.
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(220, 11, 11, 11)));
        redeem_pass = (EditText) dialog.findViewById(R.id.redeem_pass);
        Button redeem = (Button) dialog.findViewById(R.id.ok_redeem);
        Button cancel = (Button) dialog.findViewById(R.id.cancel_redeem);
        redeem.setBackgroundColor(Color.parseColor(GeneralValues.buttons));
        cancel.setBackgroundColor(Color.parseColor(GeneralValues.buttons));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input only shows the fillMandatory error on the field,
                // and no request is sent.
                if (redeem_pass.getText().toString().trim().isEmpty()) {
                    redeem_pass.requestFocus();
                    redeem_pass.setError(getResources().getString(R.string.fillMandatory));
                } else {
                    // The trimmed password goes into a field because the task reads redeemPass in
                    // doInBackground rather than taking it as a parameter. Each tap with text
                    // starts a fresh task.
                    redeemPass = redeem_pass.getText().toString().trim();
                    new RedeemCoupon().execute();
                }

            }
        });
        dialog.show();

    }

    /**
     * Runs the redeem request off the UI thread. checkResponse is set to 2 when no input stream
     * comes back, and to 3 for an empty body or any exception.
     */
    class RedeemCoupon extends AsyncTask<Void, Void, JSONObject> {
        String mResult = null;
        InputStream mInputStreamis = null;
        int checkResponse = 0;
        ContainerClass sSetconnection = new ContainerClass();


        @Override
        protected void onPreExecute() {
            ContainerClass.viewProgressVisible(Promotion.this, Promotion.this.getString(R.string.Loader_Wait));
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // The request nests the credentials:
            // {"data":{"token":…,"coupon_id":…,"password":…},"action":"RequestRedeemCoupon","status":"Request"}.
            JSONObject json = new JSONObject();
            JSONObject mjson = new JSONObject();
            try {
                json.put("token", userToken);
                json.put("coupon_id", model.getId());
                json.put("password", redeemPass);
                mjson.put("data", json);
                mjson.put("action", "RequestRedeemCoupon");
                mjson.put("status", "Request");

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String mUrl = GeneralValues.WB_URL;
            JSONObject jObj = null;
            try {
                // Only the action is logged; the request data carries the token and password.
                Log.i("Json--->", "" + mjson.optString("action"));
                // ContainerClass sends mjson to GeneralValues.WB_URL; a null stream is treated as
                // no response.
                mInputStreamis = sSetconnection.connectionEstablished(mUrl, mjson);
                if (mInputStreamis != null) {
                    mResult = sSetconnection.converResponseToString(mInputStreamis);
                    // An empty body is not parsed, so jObj stays null.
                    if (!mResult.equals("")) {
                        jObj = new JSONObject(mResult);
                    } else {
                        checkResponse = 3;
                    }
                } else {
                    checkResponse = 2;
                }
            } catch (Exception e) {
                // Any failure, including a body that is not valid JSON, lands here and leaves jObj
                // null for onPostExecute.
                checkResponse = 3;

            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject jObj) {
            // The progress view shown in onPreExecute is hidden first, whether or not the request
            // worked.
            ContainerClass.viewProgressGone();
            try {
                JSONObject data;
                Log.i("Result", "" + jObj);
                // If jObj is null or has no "data", the exception is caught below, the no-answer
                // toast appears and the dialog stays open.
                data = jObj.getJSONObject("data");

                // Only the status "success" closes the dialog; any other status keeps it open so
                // another password can be tried. Both branches toast the server's "message". A
                // missing "status" or "message" falls to the catch below.
                if (data.getString("status").equals("success")) {
                    dialog.dismiss();
                    Toast.makeText(getApplication(), data.getString("message"), Toast.LENGTH_LONG).show();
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

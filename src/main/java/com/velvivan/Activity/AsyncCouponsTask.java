/*
 * Fetches the clinic's coupons from the web service in the background and hands them to an
 * AsyncCallback. doInBackground sends a RequestClinicCouponDetail envelope carrying the app id.
 * onPostExecute, on the UI thread, turns each CouponDetail entry into a ModelCoupons, including
 * its nested discount and buy_get values. The listener receives the parsed list, or an empty list
 * when the status isn't success, or an empty list after a failure toast. The given Context shows
 * the progress loader and the toast, so it must be able to display them.
 */
package com.velvivan.Activity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.velvivan.Model.ModelCoupons;
import com.velvivan.R;
import com.velvivan.Utilities.AsyncCallback;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncCouponsTask extends AsyncTask<Void, Void, JSONObject> {
	String mResult = null;
	private AsyncCallback listener = null;
	Context context;
	InputStream mInputStreamis = null;
	int checkResponse = 0;
	/**
	 * A new ContainerClass per task, created in the constructor and used only by doInBackground.
	 */
	ContainerClass sSetconnection;

	

	/**
	 * Constructor of AsyncCouponsTask
	 *
	 * @param context
	 *            Context in which object is instantiated
	 * @param listener
	 *            - Listener on the caller object
	 */
	public AsyncCouponsTask(Context context, AsyncCallback listener) {
		this.context = context;
		this.sSetconnection = new ContainerClass();
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		ContainerClass.viewProgressVisible(context,
                context.getString(R.string.Loader_Wait));
	}

	@Override
	protected JSONObject doInBackground(Void... arg0) {
		JSONObject json = new JSONObject();
		JSONObject mjson = new JSONObject();
		try {
			// The app id from string resources is the only payload field. No user token is sent.
			json.put("app_id", context.getString(R.string.app_Id));
			mjson.put("data", json);
			mjson.put("action", "RequestClinicCouponDetail");
			mjson.put("status", "Request");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String mUrl = GeneralValues.WB_URL;
		JSONObject jObj = null;
		try {
			Log.i("Json--->", "" + mjson);

			// The envelope is
			// {"data":{"app_id":...},"action":"RequestClinicCouponDetail","status":"Request"}.
			// Unlike the other request, this catch block does not print the exception.
			mInputStreamis = sSetconnection.connectionEstablished(mUrl, mjson);
			if (mInputStreamis != null) {
				mResult = sSetconnection.converResponseToString(mInputStreamis);
				Log.i("mResult--->", "" + mResult);
				if (!mResult.equals("")) {
					jObj = new JSONObject(mResult);
				} else {
					checkResponse = 3; //Invalid response from server.
				}
			} else {
				checkResponse = 2; //Server is down.
			}
		} catch (Exception e) {
			checkResponse = 3;
		}
		return jObj;
	}

	@Override
	protected void onPostExecute(JSONObject jObj) {
		ContainerClass.viewProgressGone();
		ArrayList<ModelCoupons> couponsArray = new ArrayList<ModelCoupons>();

		try {
			// A null jObj, from a failed request, throws here. The catch then tells the user and
			// hands the listener an empty list.
			JSONObject data = jObj.getJSONObject("data");
			Log.i("result json", data.toString());
			String status = data.getString("status");
			// Any other status skips parsing and still passes the empty list to the listener, with
			// no message shown.
			if (status.equals("success")) {
				JSONArray CouponDetail = data.getJSONArray("CouponDetail");
				// looping through All data of the items

				for (int i = 0; i < CouponDetail.length(); i++) {

					JSONObject couponJson = CouponDetail.getJSONObject(i);
					ModelCoupons coupon = new ModelCoupons();

					coupon.setId(couponJson.getString("id"));
					coupon.setName(couponJson.getString("name"));
					coupon.setCoupon_type(couponJson.getString("coupon_type"));
					coupon.setDeal_title(couponJson.getString("deal_title"));
					coupon.setDeal_description(couponJson.getString("deal_description"));
					coupon.setDisclaimer(couponJson.getString("disclaimer"));
					coupon.setValid_from(couponJson.getString("valid_from"));
					coupon.setDeal_detail(couponJson.getString("deal_detail"));
					coupon.setImage(couponJson.getString("image"));

					coupon.setValid_to(couponJson.getString("valid_to"));
					coupon.setPassowrd(couponJson.getString("password"));

					// Every coupon must carry "discount" and "buy_get" objects. One missing key
					// aborts the whole list, and the listener receives an empty one.
					JSONObject discount = couponJson.getJSONObject("discount");
					coupon.setDiscount_price(discount.getString("discount_price"));
					coupon.setDiscount_type(discount.getString("discount_type"));
					coupon.setDeal_as(discount.getString("deal_as"));

					JSONObject buy_get = couponJson.getJSONObject("buy_get");
					coupon.setBuy(buy_get.getString("buy"));
					coupon.setGet(buy_get.getString("get"));

					couponsArray.add(coupon);
				}
				Log.e("couponsArray",couponsArray.toString());
			}
			// Runs on the UI thread, so the listener can update views directly.
			listener.processfinish(couponsArray);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.noAnswer, Toast.LENGTH_LONG).show();
			listener.processfinish(new ArrayList<ModelCoupons>());
		}

	}

}

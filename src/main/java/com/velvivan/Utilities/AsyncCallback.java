package com.velvivan.Utilities;

import com.velvivan.Model.ModelCoupons;

import java.util.ArrayList;

/** Receives the coupons AsyncCouponsTask fetched. */
public interface AsyncCallback {
	void processfinish(ArrayList<ModelCoupons> arrayCoupon);
}

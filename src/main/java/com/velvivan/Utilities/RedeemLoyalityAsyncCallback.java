package com.velvivan.Utilities;

/** Receives the status and message of AsyncRedeemLoyalityCard's answer. */
public interface RedeemLoyalityAsyncCallback {
	void processfinish(String status, String message);
}

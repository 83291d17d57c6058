package com.velvivan.Utilities;

import com.velvivan.Model.LoyalityCardsDetail;

import java.util.ArrayList;

/** Receives the loyalty cards AsyncLoyaltyCards fetched. */
public interface LoyaltyCardsAsyncCallback {
	void processfinish(ArrayList<LoyalityCardsDetail> list_LoyaltyCards);
}

package com.rentevo.nexus2.cpi;

import org.json.JSONObject;

/**
 * Receives the answer to RentevoGift.requestRentevoGift().
 */
public interface RentevoGiftListener {
	/**
	 * Gets the gift server's object. onGetGiftFailed gets the failure message.
	 */
	void onGetGift(JSONObject gift);

	void onGetGiftFailed(String message);
}

/*
 * Stand-in for the client of the store's billing service (in-app billing v2, not rebuilt here).
 * It answers unpaid through ResponseHandler: billing is supported, every purchase request comes
 * back cancelled, and restoring finds nothing. Only a test's call to payNextPurchase makes the
 * next request go through.
 */
package com.rentevo.punchhero.glo;

import android.content.Context;

import com.rentevo.punchhero.glo.Consts.PurchaseState;
import com.rentevo.punchhero.glo.Consts.ResponseCode;

public class BillingService {
	private static boolean payNext;

	private Context mContext;

	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public static class RestoreTransactions {
	}

	/** For tests only: the next purchase request is paid. */
	public static void payNextPurchase() {
		payNext = true;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		RequestPurchase request = new RequestPurchase(productId, developerPayload);
		if (payNext) {
			payNext = false;
			ResponseHandler.responseCodeReceived(mContext, request, ResponseCode.RESULT_OK);
			ResponseHandler.purchaseResponse(mContext, PurchaseState.PURCHASED, productId, "order." + System.nanoTime(),
					System.currentTimeMillis(), developerPayload);
		} else {
			ResponseHandler.responseCodeReceived(mContext, request, ResponseCode.RESULT_USER_CANCELED);
		}
		return true;
	}

	public boolean restoreTransactions() {
		ResponseHandler.responseCodeReceived(mContext, new RestoreTransactions(), ResponseCode.RESULT_OK);
		return true;
	}

	public void unbind() {
	}
}

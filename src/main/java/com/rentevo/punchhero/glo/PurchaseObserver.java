package com.rentevo.punchhero.glo;

import android.app.Activity;
import android.os.Handler;

import com.rentevo.punchhero.glo.BillingService.RequestPurchase;
import com.rentevo.punchhero.glo.BillingService.RestoreTransactions;
import com.rentevo.punchhero.glo.Consts.ResponseCode;

/**
 * Receives the billing service's answers, through ResponseHandler, on the activity's handler.
 */
public abstract class PurchaseObserver {
	/**
	 * Every callback is posted to this handler, so it runs on the handler's thread and not on the
	 * thread that called ResponseHandler.
	 */
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	/**
	 * Like the other callbacks here, this runs through post, on the handler's thread.
	 */
	public abstract void onSupported(boolean supported);

	public abstract void onPurchaseChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseCallback(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsCallback(RestoreTransactions request, ResponseCode responseCode);

	void post(Runnable runnable) {
		mHandler.post(runnable);
	}
}

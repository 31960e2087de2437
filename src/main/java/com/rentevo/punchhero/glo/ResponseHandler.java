package com.rentevo.punchhero.glo;

import android.content.Context;

import com.rentevo.punchhero.glo.BillingService.RequestPurchase;
import com.rentevo.punchhero.glo.BillingService.RestoreTransactions;
import com.rentevo.punchhero.glo.Consts.PurchaseState;
import com.rentevo.punchhero.glo.Consts.ResponseCode;

/**
 * Hands the billing service's answers to the registered observer, and records purchases.
 */
public class ResponseHandler {
	/**
	 * One observer at a time, and registering replaces the previous one. Each caller reads it once
	 * into a local, so a register in between cannot change the observer after the null check.
	 */
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * With no observer registered, the answer is dropped.
	 */
	public static void checkBillingSupportedResponse(final boolean supported) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onSupported(supported);
				}
			});
		}
	}

	public static void responseCodeReceived(Context context, final RequestPurchase request, final ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseCallback(request, responseCode);
				}
			});
		}
	}

	public static void responseCodeReceived(Context context, final RestoreTransactions request, final ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsCallback(request, responseCode);
				}
			});
		}
	}

	/** Records the purchase, then tells the observer the item's new quantity. */
	public static void purchaseResponse(Context context, final PurchaseState purchaseState, final String productId,
			String orderId, final long purchaseTime, final String developerPayload) {
		// The purchase is recorded even when no observer is registered. The quantity the observer
		// gets is the one updatePurchase returns, so the database is updated before the observer
		// is told.
		PurchaseDatabase db = new PurchaseDatabase(context);
		final int quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
		db.close();
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onPurchaseChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
				}
			});
		}
	}
}

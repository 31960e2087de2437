package com.rentevo.punchhero.glo;

/**
 * Billing constants shared by the billing service, its response handler and the observer.
 */
public class Consts {

	/** The billing service's answer to a request. */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}

	/** The state of an item's purchase. */
	public enum PurchaseState {
		/**
		 * Stored by ordinal in PurchaseDatabase, so reordering or inserting values changes the
		 * meaning of saved rows.
		 */
		PURCHASED, CANCELED, REFUNDED
	}
}

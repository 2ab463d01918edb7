package com.solsalor.sdk.test.billing;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The options of the purchase page: action names (the part of a button's href after
 * PurchaseOptionsWebView.ACTION_TAG) with their button labels, in page order.
 */
enum PurchaseOptions {

	INSTANCE;

	static final String PURCHASE = "purchase";
	static final String PENDING = "pending";
	static final String ERROR = "error";
	static final String CANCEL = "cancel";
	static final String PENDING_TO_PURCHASED = "pendingToPurchased";
	static final String PENDING_TO_CANCELED = "pendingToCanceled";

	/** For an item with no pending purchase. */
	Map<String, String> getOptions() {
		Map<String, String> options = new LinkedHashMap<String, String>();
		options.put(PURCHASE, "Complete the purchase");
		options.put(PENDING, "Leave the purchase pending");
		options.put(ERROR, "Fail the purchase");
		options.put(CANCEL, "Cancel");
		return options;
	}

	/** For an item with a pending purchase. */
	Map<String, String> getPendingOptions() {
		Map<String, String> options = new LinkedHashMap<String, String>();
		options.put(PENDING_TO_PURCHASED, "Complete the pending purchase");
		options.put(PENDING_TO_CANCELED, "Cancel the pending purchase");
		return options;
	}
}

package com.solsalor.sdk.test.billing;

import android.content.Context;

/**
 * The local test data: the XML's items, and its purchases as long as none are stored from an
 * earlier run, so that purchases and consumptions persist across runs.
 */
class SimulatedDatabase {

	final SimulatedItemsData ITEMS;
	final SimulatedPurchasesData PURCHASES;

	SimulatedDatabase(Context context, BillingTestData billingTestData) {
		ITEMS = new SimulatedItemsData(context);
		PURCHASES = new SimulatedPurchasesData(context);
		ITEMS.populateWith(billingTestData.getItems());
		if (PURCHASES.data == null) {
			PURCHASES.populateWith(billingTestData.getPurchases());
		}
	}
}

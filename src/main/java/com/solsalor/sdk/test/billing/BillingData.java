package com.solsalor.sdk.test.billing;

/**
 * The billing section of the descriptor XML.
 */
class BillingData {

	private BillingTestData billingTestData;

	BillingTestData getBillingTestData() {
		return billingTestData;
	}

	void setBillingTestData(BillingTestData billingTestData) {
		this.billingTestData = billingTestData;
	}
}

package com.solsalor.sdk.test.billing;

/**
 * The descriptor XML (assets/flexion.xml) as read.
 */
class FlexionDescriptor {

	private final BillingData billingData;

	FlexionDescriptor(BillingData billingData) {
		this.billingData = billingData;
	}

	BillingData getBillingData() {
		return billingData;
	}
}

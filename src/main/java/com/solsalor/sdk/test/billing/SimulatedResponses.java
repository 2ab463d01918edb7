/*
 * Takes the four response sets from the parsed BillingTestData once, at construction, and holds
 * them in final fields.
 */
package com.solsalor.sdk.test.billing;

/**
 * The responses that the XML's conditions set, one set per kind of call.
 */
class SimulatedResponses {

	final IResponses.IIsBillingSupportedResponses onQueryBillingSupportedResponses;
	final IResponses.IOnQueryItemFilterResponses onQueryPurchasedFinishedResponses;
	final IResponses.IOnQueryItemFilterResponses onQueryItemDetailsFinishedResponses;
	final IResponses.IOnConsumePurchaseResponses onConsumeFinishedResponses;

	SimulatedResponses(BillingTestData billingTestData) {
		onQueryBillingSupportedResponses = billingTestData.getBillingSupportedResponses();
		// Purchase queries use the XML's owned-item conditions, keyed by OnQueryItemFilter like
		// item details.
		onQueryPurchasedFinishedResponses = billingTestData.getOwnedItems();
		onQueryItemDetailsFinishedResponses = billingTestData.getItemDetails();
		onConsumeFinishedResponses = billingTestData.getConsumeResponses();
	}
}

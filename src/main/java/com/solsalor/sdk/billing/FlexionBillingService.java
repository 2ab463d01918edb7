package com.solsalor.sdk.billing;

import android.app.Activity;

import java.util.List;

/**
 * The billing API that an app calls; every answer reaches the given callback. This package holds
 * only what the test-mode simulation (com.solsalor.sdk.test) implements and calls: the SDK's own
 * billing service is not part of this project.
 */
public interface FlexionBillingService {

	void isBillingSupported(ItemType itemType, OnQueryBillingSupportedCallback callback) throws BillingException;

	void getPurchases(ItemType itemType, List<String> itemIds, OnQueryGetPurchasesFinishedCallback callback) throws BillingException;

	void getItemDetails(ItemType itemType, List<String> itemIds, OnQueryItemDetailsFinishedCallback callback) throws BillingException;

	void consumePurchase(String purchaseToken, OnConsumeFinishedCallback callback);

	void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String payload, OnPurchaseFinishedCallback callback) throws BillingException;

	void dispose();
}

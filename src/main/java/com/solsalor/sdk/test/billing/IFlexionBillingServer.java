/*
 * Mirrors FlexionBillingService call for call, plus the hooks that PurchaseOptionsUIManager
 * drives. hasPendingPurchase picks which option set the page shows. A tapped option then leads
 * either to one simulate call, which answers the purchase callback, or to a pending change, after
 * which the manager itself reports onUserCanceled.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.BillingException;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;

import java.util.List;

/**
 * The simulated billing server behind SimulatedFlexionBillingService, on local or remote test data.
 * The simulate* and pendingPurchase* methods carry out the option chosen on the purchase page.
 */
interface IFlexionBillingServer {

	void isBillingSupported(ItemType itemType, OnQueryBillingSupportedCallback callback) throws BillingException;

	void getPurchases(ItemType itemType, List<String> itemIds, OnQueryGetPurchasesFinishedCallback callback) throws BillingException;

	void getItemDetails(ItemType itemType, List<String> itemIds, OnQueryItemDetailsFinishedCallback callback) throws BillingException;

	void consumePurchase(String token, OnConsumeFinishedCallback callback) throws BillingException;

	void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String developerPayload, OnPurchaseFinishedCallback callback) throws BillingException;

	void simulateSuccessfulPurchase(Item item, String developerPayload, OnPurchaseFinishedCallback callback);

	void simulatePendingPurchase(Item item, String developerPayload, OnPurchaseFinishedCallback callback);

	void simulateBillingError(BillingError.ResponseType error, String errorMessage, OnPurchaseFinishedCallback callback);

	/**
	 * Called off the UI thread by PurchaseOptionsUIManager, since with remote data it is a remote
	 * call; true selects the pending options.
	 */
	boolean hasPendingPurchase(Item item);

	/**
	 * No callback here; the caller closes the flow itself.
	 */
	void pendingPurchaseToPurchased(Item item);

	void pendingPurchaseToCanceled(Item item);

	void dispose();
}

/*
 * A test billing server that runs in-process: the constructor reads billing test data from the
 * context, logs it, and builds from it both a simulated store of items and purchases and a table
 * of configured responses. Each query or consume call first sleeps to mimic network latency, then
 * hands its arguments, the matching response table and the relevant store to the static helpers in
 * SimulatedFlexionServerLogic, which answer through the supplied callback before returning. The
 * pending-purchase methods edit the purchase store directly, so a purchase recorded as pending can
 * later be promoted to purchased or dropped. launchPurchaseFlow passes this instance to the
 * purchase options UI manager.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.content.Context;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.BillingException;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import java.util.List;

class SimulatedFlexionServerLocal implements IFlexionBillingServer {
	
	/**
	 * Delay in milliseconds; Thread.sleep blocks whichever thread calls a delayed method, so a
	 * call made on the UI thread freezes it for this long.
	 */
	private static final long RESPONSE_DELAY = 500;
	
	private final SimulatedDatabase simulatedDatabase;
	private final SimulatedResponses simulatedResponses;
	
	public SimulatedFlexionServerLocal(final Context context) {
		// The result may be null, as the log line below allows, and it is passed as is to both the
		// database and the responses.
		BillingTestData billingTestData = BillingTestData.newInstance(context);
		log("*************************************************");
		log("*********** XML CONFIG START ******************");
		log(billingTestData != null ? billingTestData.toString() : "{empty}");
		log("*********** XML CONFIG END ********************");
		log("*************************************************");
		this.simulatedDatabase = new SimulatedDatabase(context, billingTestData);
		this.simulatedResponses = new SimulatedResponses(billingTestData);
	}
	
	public SimulatedDatabase getDatabase() {
		return this.simulatedDatabase;
	}
	
	public SimulatedResponses getResponses() {
		return this.simulatedResponses;
	}
	
	private static void simulateNetworkDelay() {
		try {
			Thread.sleep(RESPONSE_DELAY);		
		} catch (InterruptedException e) {
			// Restoring the interrupt flag keeps the interruption visible to the caller; the
			// request then carries on with a shortened delay.
			Thread.currentThread().interrupt();
		}
	}


	@Override
	public void dispose() {}
	
	@Override
	public boolean hasPendingPurchase(Item item) {
		// The purchase is looked up by item type and id, so only the record stored for that pair
		// is checked; no record gives false.
		Purchase purchase = simulatedDatabase.PURCHASES.get(item.getType(), item.getId());
		if(purchase != null) {
			return purchase.getState() == PurchaseState.PENDING; 
		}
		return false;
	}

	@Override
	public void pendingPurchaseToPurchased(Item item) {
		Purchase purchase = simulatedDatabase.PURCHASES.get(item.getType(), item.getId());
		if(purchase != null  && purchase.getState() == PurchaseState.PENDING) {
			// The purchase is rebuilt with the same order id, time, payload and token but in the
			// PURCHASED state. The pending record is removed by its token before the new one is
			// added, so the pending version is not left behind.
			Purchase newPurchase = new SimulatedPurchase(
				purchase.getItemType(), purchase.getOrderId(), purchase.getItemId(),
				purchase.getPurchaseTime(), PurchaseState.PURCHASED, purchase.getDeveloperPayload(),
				purchase.getToken()
			);
			simulatedDatabase.PURCHASES.remove(purchase.getToken());
			simulatedDatabase.PURCHASES.add(newPurchase);
		}
	}

	@Override
	public void pendingPurchaseToCanceled(Item item) {
		Purchase purchase = simulatedDatabase.PURCHASES.get(item.getType(), item.getId());
		if(purchase != null  && purchase.getState() == PurchaseState.PENDING) {
			// Dropping the record makes the item look unbought, so a later purchase goes ahead,
			// because completion only refuses items with an existing PURCHASED or PENDING record.
			simulatedDatabase.PURCHASES.remove(purchase.getToken());
		}
	}

	@Override
	public void isBillingSupported(ItemType itemType, OnQueryBillingSupportedCallback callback) throws BillingException {
		log("isBillingSupported(" + itemType + ", " + callback + ")");
		
		simulateNetworkDelay();
		
		// The only input is the response configured for this item type; no store is consulted.
		SimulatedFlexionServerLogic.simulateIsBillingSupported(
			itemType, simulatedResponses.onQueryBillingSupportedResponses, callback
		);
	}

	@Override
	public void getPurchases(ItemType itemType, List<String> itemIds, OnQueryGetPurchasesFinishedCallback callback) throws BillingException {
		log("getPurchases(" + itemType + ", " + itemIds + ", " + callback + ")");
		
		simulateNetworkDelay();
		
		// Both the response configured for this type and id filter and the billing-supported
		// response for the type can turn the call into an error before any purchases are read.
		SimulatedFlexionServerLogic.simulateGetPurchases(
			itemType,
			itemIds,
			simulatedResponses.onQueryPurchasedFinishedResponses,
			simulatedResponses.onQueryBillingSupportedResponses,
			simulatedDatabase.PURCHASES,
			callback);
	}
	
	@Override
	public void getItemDetails(ItemType itemType, List<String> itemIds, OnQueryItemDetailsFinishedCallback callback) throws BillingException {
		log("getItemDetails(" + itemType + ", " + itemIds + ", " + callback + ")");

		simulateNetworkDelay();
		
		SimulatedFlexionServerLogic.simulateGetItemDetails(
			itemType,
			itemIds,
			simulatedResponses.onQueryItemDetailsFinishedResponses,
			simulatedResponses.onQueryBillingSupportedResponses,
			simulatedDatabase.ITEMS,
			callback);
	}

	@Override
	public void consumePurchase(String token, OnConsumeFinishedCallback callback) throws BillingException {
		log("consumePurchase(" + token + ", " + callback + ")");
		
		simulateNetworkDelay();
		
		SimulatedFlexionServerLogic.simulateConsumePurchase(
				token,
				simulatedResponses.onConsumeFinishedResponses,
				simulatedDatabase.PURCHASES, callback);
	}

	@Override
	public void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String developerPayload, OnPurchaseFinishedCallback purchaseListener) throws BillingException {
		// The delay comes before the lookup, so an unknown item also costs the full delay. It then
		// gets ITEM_UNAVAILABLE without any UI being shown or the call being logged.
		simulateNetworkDelay();
		Item item = SimulatedFlexionServerLogic.getItem(itemId, itemType, simulatedDatabase.ITEMS);
		
		if (item != null) {
			log("launchPurchaseFlow(" + Utils.className(activity) + ", " + itemId + ", " + itemType + ", " + developerPayload + ", " + purchaseListener + ")");
			
			SimulatedFlexionServerLogic.launchPurchaseFlow(this, activity, item, developerPayload, purchaseListener);
		} else {
			SimulatedFlexionServerLogic.simulateBillingError(
				BillingError.ResponseType.ITEM_UNAVAILABLE,
				"Item NOT FOUND {ItemId: " + itemId + ", itemType: " + itemType + "}",
				purchaseListener
			);
		}
	}

	@Override
	public void simulateSuccessfulPurchase(Item item, String developerPayload, OnPurchaseFinishedCallback callback) {
		// The simulate methods add no network delay.
		log("simulateSuccessfulPurchase(" + item +", " + developerPayload + ", " + callback +  ")");
		
		SimulatedFlexionServerLogic.simulateSuccessfulPurchase(
			item,
			developerPayload,
			simulatedResponses.onQueryBillingSupportedResponses,
			simulatedDatabase.PURCHASES,
			callback
		);
	}

	@Override
	public void simulatePendingPurchase(Item item, String developerPayload, OnPurchaseFinishedCallback callback) {
		log("simulatePendingPurchase(" + item +", " + developerPayload + ", " + callback +  ")");

		SimulatedFlexionServerLogic.simulatePendingPurchase(
			item,
			developerPayload,
			simulatedResponses.onQueryBillingSupportedResponses,
			simulatedDatabase.PURCHASES,
			callback
		);
	}
	
	@Override
	public void simulateBillingError(BillingError.ResponseType error, String errorMessage, OnPurchaseFinishedCallback callback) {
		log("simulateBillingError(" + error +", " + errorMessage + ", " + callback +  ")");
		
	    SimulatedFlexionServerLogic.simulateBillingError(error, errorMessage, callback);
	}
	
	private static void log(String message) {
        FSdkTestLog.debug("Simulated Server (Local): " + message);
    }
}

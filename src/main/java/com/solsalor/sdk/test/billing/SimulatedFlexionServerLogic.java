/*
 * Static helpers that carry out each simulated billing request against in-memory test data. A
 * request first fetches its configured response by item type, token or type-and-id filter, and a
 * non-OK response goes to callback.onError and ends the request. Purchase and query requests then
 * also check the billing-supported response for the item type before reading the stores. Purchases
 * go through simulatePurchaseCompletion, which refuses items with a live record and otherwise
 * stores a new one. Queries narrow a per-type map to the requested ids through filter(). Apart
 * from launchPurchaseFlow, each helper finishes by calling its callback synchronously.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.FlexionBillingCallback;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SimulatedFlexionServerLogic {

	public static void simulateIsBillingSupported(
			ItemType itemType,
			IResponses.IIsBillingSupportedResponses isBillingSupportedResponses,
			OnQueryBillingSupportedCallback callback)  {
		
		OutputResponse isBillingSupportedResponse = isBillingSupportedResponses.getResponse(itemType);
		log("simulateIsBillingSupported(): USER DEFINED RESPONSE IN XML: " + isBillingSupportedResponse);
		
		// A missing (null) configured response counts as success here, so billing is reported
		// supported unless an error is configured.
		if (!throwBillingErrorIfApplicable(isBillingSupportedResponse, callback)) { 
			callback.onSuccess(itemType);
		}
	}

	public static void launchPurchaseFlow(
			IFlexionBillingServer flexionServer,
			Activity activity,
			Item item,
			String developerPayload,
			OnPurchaseFinishedCallback callback) {
		
		final PurchaseOptionsUIManager uiManager = new PurchaseOptionsUIManager(activity, flexionServer, item, developerPayload, callback);
		uiManager.triggerPurchase();
	}
	
	public static Item getItem(
		String itemId,
		ItemType itemType,
		final IData.IItemsTestData allItems) {
		
		return allItems.get(itemType, itemId);
	}
	
	public static void simulateSuccessfulPurchase(
		Item item,
		String developerPayload,
		IResponses.IIsBillingSupportedResponses isBillingSupportedResponses,
		IData.IPurchasesTestData allPurchases,
		OnPurchaseFinishedCallback callback) {
		
		simulatePurchaseCompletion(PurchaseState.PURCHASED, item, developerPayload, isBillingSupportedResponses, allPurchases, callback);
	}
	
	public static void simulatePendingPurchase(
		Item item,
		String developerPayload,
		IResponses.IIsBillingSupportedResponses isBillingSupportedResponses,
		IData.IPurchasesTestData allPurchases,
		OnPurchaseFinishedCallback callback) {

		simulatePurchaseCompletion(PurchaseState.PENDING, item, developerPayload, isBillingSupportedResponses, allPurchases, callback);
	}
	
	private static void simulatePurchaseCompletion(
			PurchaseState state,
			Item item,
			String developerPayload,
			IResponses.IIsBillingSupportedResponses isBillingSupportedResponses,
			IData.IPurchasesTestData allPurchases,
			OnPurchaseFinishedCallback callback) {
		
		// The billing-supported check here fetches the response for the item's type.
		if (!throwItemNotSupportedErrorIfApplicable(item.getType(), isBillingSupportedResponses, callback)) {
		
			Purchase existingPurchase = allPurchases.get(item.getType(), item.getId());
			
			// Example: an existing PENDING record gives ITEM_UNAVAILABLE, and an existing
			// PURCHASED record gives ITEM_ALREADY_OWNED. No record, or one in any other state,
			// lets a new purchase be created.
			if (existingPurchase != null && (PurchaseState.PURCHASED == existingPurchase.getState() || PurchaseState.PENDING == existingPurchase.getState())) {
				if (PurchaseState.PENDING == existingPurchase.getState()) {
					simulateBillingError(
						BillingError.ResponseType.ITEM_UNAVAILABLE,
						"Item " + item.getId() + " is not available due to pending purchase",
						callback
					);
				} else {
					simulateBillingError(
						BillingError.ResponseType.ITEM_ALREADY_OWNED,
						"Item " + item.getId() + " is already owned",
						callback
					);
				}
			} else {
				final SimulatedPurchase purchase = createValidPurchase(item, developerPayload, state);
				
				// The purchase is stored before the callback runs, so a query made from inside the
				// callback already sees it.
				allPurchases.add(purchase);
				
				// The callback gets purchase.clone() rather than the stored instance. onPending or
				// onSuccess is chosen by the requested state, not by what was stored.
				SimulatedPurchase purchaseClone = purchase.clone();
				if(state == PurchaseState.PENDING) {
					callback.onPending(purchaseClone);
				} else {
					callback.onSuccess(purchaseClone);
				}
			}
		}
	}
	
	public static void simulateBillingError(BillingError.ResponseType error, String errorMessage, FlexionBillingCallback callback) {
		callback.onError(new TestBillingErrorImpl(error, errorMessage));
	}
	
	public static void simulateConsumePurchase(String token, IResponses.IOnConsumePurchaseResponses onConsumeResponses, IData.IPurchasesTestData allPurchases, OnConsumeFinishedCallback callback) {
		// The configured response is keyed by the token itself. Consuming does not check the
		// billing-supported response.
		OutputResponse onConsumePurchaseResponse = onConsumeResponses.getResponse(token);
		log("simulateConsumePurchase(): USER DEFINED RESPONSE IN XML: " + onConsumePurchaseResponse);
		
		if (!throwBillingErrorIfApplicable(onConsumePurchaseResponse, callback)) {
			// A token with no stored purchase gives ITEM_NOT_OWNED instead of success.
			Purchase purchase = allPurchases.get(token);
			
			if (purchase != null) {
				allPurchases.consume(purchase);
				callback.onSuccess();
			} else {
				simulateBillingError(
					BillingError.ResponseType.ITEM_NOT_OWNED,
					"Purchase " + token + " cannot be consumed because the item is not owned",
					callback
				);
			}
		}
	}
	
	public static void simulateGetPurchases(
			ItemType itemType, 
			List<String> itemIds, 
			IResponses.IOnQueryItemFilterResponses getPurchasesResponses,
			IResponses.IIsBillingSupportedResponses isBillingSupportedResponses,
			IData.IPurchasesTestData allPurchases, 
			OnQueryGetPurchasesFinishedCallback callback) 
	{
		
		OnQueryItemFilter filter = new OnQueryItemFilter(itemType, itemIds);
		
		OutputResponse getPurchasesResponse = getPurchasesResponses.getResponse(filter);
		log("simulateGetPurchases(): USER DEFINED RESPONSE IN XML: " + getPurchasesResponse);
		
		if (!throwBillingErrorIfApplicable(getPurchasesResponse, callback)) {
			if (!throwItemNotSupportedErrorIfApplicable(itemType, isBillingSupportedResponses, callback)) {
				
				log("All purchases: " + allPurchases);
				log("Using filter with itemids: " + itemIds);
				
				Map<String, Purchase> filteredPurchases = getFilteredPurchases(allPurchases, filter);
				// Pending purchases are hidden from query results. This only edits the fresh map
				// built by filter(), not the store's own map.
				removePendingPurchases(filteredPurchases);
				log("Filtered purchases: " + (filteredPurchases != null ? filteredPurchases.values() : null));
				
				callback.onSuccess(itemType, filteredPurchases);
			}
		}
	}
	
	private static void removePendingPurchases(Map<String, Purchase> purchases){
		Iterator<Map.Entry<String, Purchase>> it = purchases.entrySet().iterator();
		// Removing through the iterator avoids the ConcurrentModificationException that removing
		// from the map during iteration would throw.
		while(it.hasNext()) {
			Purchase purchase = it.next().getValue();
			if(purchase.getState() == PurchaseState.PENDING) {
				it.remove();
			}
		}
	}
	
	public static void simulateGetItemDetails(
			ItemType itemType,
			List<String> itemIds,
			IResponses.IOnQueryItemFilterResponses getItemsResponses,
			IResponses.IIsBillingSupportedResponses isBillingSupportedResponses,
			IData.IItemsTestData allItems,
			OnQueryItemDetailsFinishedCallback callback) {
		
		OnQueryItemFilter filter = new OnQueryItemFilter(itemType, itemIds);
		
		OutputResponse getItemsResponse = getItemsResponses.getResponse(filter);
		
		log("simulateGetItemDetails(): USER DEFINED RESPONSE IN XML: " + getItemsResponse);
		
		if (!throwBillingErrorIfApplicable(getItemsResponse, callback)) {
			if (!throwItemNotSupportedErrorIfApplicable(itemType, isBillingSupportedResponses, callback)) {

				log("All items: " + allItems);
				log("Using filter with itemids: " + itemIds);
				
				// Unlike purchase queries, item details are returned without any state-based
				// removal.
				Map<String, Item> filteredItems = getFilteredItems(allItems, filter);
				log("Filtered items: " + (filteredItems != null  ? filteredItems.values() : null));
				
				callback.onSuccess(itemType, filteredItems);
			}
		}
	}
	
	public static Item getItem(IData.IItemsTestData allItems, ItemType type, String itemId) {
		return allItems.get(type, itemId);
	}
	
	private static Map<String, Item> getFilteredItems(IData.IItemsTestData allItems, OnQueryItemFilter filter) {
		final Map<String, Item> allItemsOfType = allItems.getAll(filter.type);
		return filter(allItemsOfType, filter.itemIds);
	}
	
	private static Map<String, Purchase> getFilteredPurchases(IData.IPurchasesTestData allPurchases, OnQueryItemFilter filter) {
		final Map<String, Purchase> existingPurchases = allPurchases.getAll(filter.type);
		return filter(existingPurchases, filter.itemIds);
	}
	
	/**
	 * The result is always a new HashMap. Example: originalData {a, b, c} with ids {a, x} yields
	 * {a}, because ids absent from the data are skipped. Null or empty ids copy every entry, and
	 * null originalData yields an empty map.
	 */
	private static <T> Map<String, T> filter(Map<String, T> originalData, Set<String> filteredItemIds) {
		final Map<String, T> filtered = new HashMap<String, T>();
		
		if (originalData != null) {
			if (filteredItemIds != null && filteredItemIds.size() > 0) {
				for (final String itemId : filteredItemIds) {
					final T value = originalData.get(itemId);
					if (value != null) {
						filtered.put(itemId, value);
					}
				}
			} else {
				filtered.putAll(originalData);
			}
		}
		
		return filtered;
	}
	
	private static SimulatedPurchase createValidPurchase(Item item, String developerPayload, PurchaseState purchaseState) {
		return SimulatedPurchase.create(item, developerPayload, purchaseState);
	}
	
	/**
	 * Returns true once the error has been delivered, so callers stop. This helper expects
	 * getResponse to return a response for every item type, since it calls isOk() without a null
	 * check.
	 */
	private static boolean throwItemNotSupportedErrorIfApplicable(
			ItemType itemType,
			IResponses.IIsBillingSupportedResponses isBillingSupportedResponses,
			FlexionBillingCallback callback) {
		
		boolean thrown = false;
		OutputResponse isBillingSupportedResponse = isBillingSupportedResponses.getResponse(itemType);
		
		if (!isBillingSupportedResponse.isOk()) {
			callback.onError(isBillingSupportedResponse.getBillingError());
			thrown = true;
		}
		return thrown;
	}
	
	/**
	 * Returns true only when a non-null response is not OK and onError has been called. Callers
	 * continue only on false.
	 */
	private static boolean throwBillingErrorIfApplicable(
		OutputResponse response,
		FlexionBillingCallback callback) {

		boolean thrown = false;
		
		if (response != null && !response.isOk()) {
			callback.onError(response.getBillingError());
			thrown = true;	
		}
		
		return thrown;
	}
	
	
	private static void log(String message) {
        FSdkTestLog.debug("SimulatedFlexionServerLogic: " + message);
    }
}

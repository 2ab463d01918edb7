/*
 * Holds the simulated billing setup read from the XML asset. Items and existing purchases are each
 * grouped by item type and id, alongside response tables for billing support, consume, item detail
 * and owned-item queries. Each add method rejects a duplicate key with an IllegalStateException,
 * and checkIntegrity then checks that purchases and query conditions name only defined items.
 * newInstance builds an instance by parsing the asset through DescriptorXmlParser, and the getters
 * return the live maps.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;
import android.content.res.AssetManager;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class BillingTestData {
	
	private static final String FLEXION_XML = "flexion.xml";
	
	/**
	 * Set from the useRemoteTestDataService XML attribute and exposed through its getter and
	 * toString.
	 */
	private final boolean useRemoteTestDataService;

	/**
	 * The outer key is the item type and the inner key the item id; a type appears only once an
	 * item of that type is added.
	 */
	private final Map<ItemType, Map<String, Item>> items = new HashMap<ItemType, Map<String, Item>>();
	private final Map<ItemType, Map<String, Purchase>> purchases = new HashMap<ItemType, Map<String, Purchase>>();
	private final AbsResponses.IsBillingSupportedResponses billingSupportedResponses = new AbsResponses.IsBillingSupportedResponses();
	private final AbsResponses.OnQueryItemFilterResponses ownedItems = new AbsResponses.OnQueryItemFilterResponses();
	private final AbsResponses.OnQueryItemFilterResponses itemDetails = new AbsResponses.OnQueryItemFilterResponses();
	private final AbsResponses.OnConsumePurchaseResponses consumeResponses = new AbsResponses.OnConsumePurchaseResponses();

	public BillingTestData(boolean useRemoteTestDataService) {
		this.useRemoteTestDataService = useRemoteTestDataService;
	}

	public boolean useRemoteTestDataService() {
		return useRemoteTestDataService;
	}

	public Map<ItemType, Map<String, Item>> getItems() {
		return items;
	}

	public void addAllItems(Set<? extends Item> items) {
		for (Item item : items) {
			addItem(item);
		}
	}

	/**
	 * The duplicate check runs only when the type already has a map, because a new map is empty.
	 * Ids need only be unique within a type, so "a" as type X and "a" as type Y are both accepted,
	 * while a second X "a" throws.
	 */
	public void addItem(Item item) {
		ItemType type = item.getType();

		Map<String, Item> itemsForType = items.get(type);
		if (itemsForType == null) {
			itemsForType = new HashMap<String, Item>();
			items.put(type, itemsForType);
		} else if (itemsForType.get(item.getId()) != null) {
			throw new IllegalStateException("Cannot define multiple items with the same id and type! [id: " + item.getId() + ", type: " + item.getType());
		}
		itemsForType.put(item.getId(), item);
	}

	public Map<ItemType, Map<String, Purchase>> getPurchases() {
		return purchases;
	}

	public void addPurchases(Set<? extends Purchase> purchases) {
		for (Purchase purchase : purchases) {
			addPurchase(purchase);
		}
	}

	/**
	 * Within one type, each item id may have one purchase and each token may appear once, and
	 * tokens are not compared across types. Example: X purchases of "a" and "b" that both carry
	 * token t1 throw, but the same token under type Y is accepted.
	 */
	public void addPurchase(Purchase purchase) {
		ItemType type = purchase.getItemType();

		Map<String, Purchase> purchasesForType = purchases.get(type);
		if (purchasesForType == null) {
			purchasesForType = new HashMap<String, Purchase>();
			purchases.put(type, purchasesForType);
		} else {
			if (purchasesForType.get(purchase.getItemId()) != null) {
				throw new IllegalStateException("Cannot define multiple purchases for the same item! [itemId: " + purchase.getItemId() + "]");
			}

			for (Purchase existingPurchase : purchasesForType.values()) {
				if (purchase.getToken().equals(existingPurchase.getToken())) {
					throw new IllegalStateException("Cannot define multiple purchases with same token! [token: " + purchase.getToken() + "]");
				}
			}
		}

		purchasesForType.put(purchase.getItemId(), purchase);
	}

	public AbsResponses.IsBillingSupportedResponses getBillingSupportedResponses() {
		return billingSupportedResponses;
	}

	public void addBillingSupportedResponse(ItemType type, OutputResponse response) {
		// An existing response for the type cannot be replaced here, unlike setOkResponse and
		// setErrorResponse, which overwrite.
		if (billingSupportedResponses.get(type) != null) {
			throw new IllegalStateException("Cannot define multiple billing supported responses for the same item type! [type: " + type + "]");
		}
		billingSupportedResponses.put(type, response);
	}

	public AbsResponses.OnConsumePurchaseResponses getConsumeResponses() {
		return consumeResponses;
	}

	public void addConsumeResponses(String token, OutputResponse response) {
		if (consumeResponses.get(token) != null) {
			throw new IllegalStateException("Cannot define multiple consume responses for the same token! [token: " + token + "]");
		}
		consumeResponses.put(token, response);
	}

	public AbsResponses.OnQueryItemFilterResponses getOwnedItems() {
		return ownedItems;
	}

	public void addOwnedItem(OnQueryItemFilter filter, OutputResponse response) {
		if (ownedItems.get(filter) != null) {
			throw new IllegalStateException("Cannot define multiple getPurchases responses with the same input condition :- " + filter);
		}
		ownedItems.put(filter, response);
	}

	public AbsResponses.OnQueryItemFilterResponses getItemDetails() {
		return itemDetails;
	}

	public void addItemDetails(OnQueryItemFilter filter, OutputResponse response) {
		if (itemDetails.get(filter) != null) {
			throw new IllegalStateException("Cannot define multiple getItemDetails responses " +
					"with the same condition :- " + filter);
		}
		itemDetails.put(filter, response);
	}

	/**
	 * Validates the data.
	 * <p/>
	 * Does some integrity checks and throws an IllegalStateException on the first problem found.
	 */
	public void checkIntegrity() {
		// At least one item is required, and the checks stop at the first failure in this order:
		// item count, purchase references, getPurchases conditions, then getItemDetails
		// conditions.
		if (getItems().isEmpty()) {
			throw new IllegalStateException("No items defined in the items list! There must be atleast 1 item defined!");
		}

		for (ItemType type : purchases.keySet()) {
			// A purchased id must exist among the items of the purchase's own type; an item with
			// the same id under another type does not satisfy it.
			Set<String> itemIds = items.get(type).keySet();
			Set<String> purchasedItemIds = purchases.get(type).keySet();
			for (String purchasedItemId : purchasedItemIds) {
				if (!itemIds.contains(purchasedItemId)) {
					throw new IllegalStateException("Purchases cannot reference non-existing items! :- " + purchases.get(type).get(purchasedItemId));
				}
			}
		}

		checkConditionIntegrity(ownedItems.keySet(), "getPurchases");

		checkConditionIntegrity(itemDetails.keySet(), "getItemDetails");
	}

	/**
	 * Each id listed in a filter must be an item of the filter's type, and a filter that lists no
	 * ids passes.
	 */
	private void checkConditionIntegrity(Set<OnQueryItemFilter> keySet, String messagePrefix) {
		for (OnQueryItemFilter filter : keySet) {

			Set<String> itemIds = items.get(filter.type).keySet();
			for (String itemIdToFilter : filter.itemIds) {
				if (!itemIds.contains(itemIdToFilter)) {
					throw new IllegalStateException(messagePrefix +
							" condition contains reference to a non-existing item! :- " + filter);
				}
			}
		}
	}

	/**
	 * Any exception from opening or parsing the asset, whatever its kind, is rethrown as an
	 * IllegalStateException about the missing file, with the original exception as its cause.
	 */
	public static BillingTestData newInstance(Context context) {
		try {
			AssetManager assets = context.getAssets();
			DescriptorXmlParser parser = new DescriptorXmlParser(assets);
			FlexionDescriptor descriptor = parser.parseXml(assets.open(FLEXION_XML));
			return descriptor.getBillingData().getBillingTestData();
		} catch (Exception e) {
			throw new IllegalStateException("Could not parse xml file: \"" + FLEXION_XML
					+ "\"... is it missing in assets dir?? This file is required at runtime for FlexionSDK (TEST mode)!", e);
		}
	}

	/**
	 * Lists the mode and every item and purchase one per line, then each response table, which
	 * prints {empty} or one newline-prefixed "input: output" entry per condition.
	 */
	@Override
	public String toString() {
		StringBuilder output = new StringBuilder("XML FILE: " + FLEXION_XML);

		if (useRemoteTestDataService) {
			output.append("\nNeeds to connect to Remote Flexion Test Data app. Ensure that the Test Data app is installed in the same device as this app.");
		} else {
			output.append("\nNeeds to use local storage for test data.");
		}

		output.append("\nALL ITEMS:");
		if (items != null) {
			for (Map<String, Item> itemGroup : items.values()) {
				for (Item item : itemGroup.values()) {
					output.append("\n" + item);
				}
			}
		}

		output.append("\nALL EXISTING PURCHASES:");
		if (purchases != null) {
			for (Map<String, Purchase> purchaseGroup : purchases.values()) {
				for (Purchase purchase : purchaseGroup.values()) {
					output.append("\n" + purchase);
				}
			}
		}

		output.append("\nIS BILLING SUPPORTED RESPONSES:" + billingSupportedResponses);
		output.append("\nCONSUME PURCHASE RESPONSES:" + consumeResponses);
		output.append("\nGET ITEM DETAILS RESPONSES:" + itemDetails);
		output.append("\nGET PURCHASES RESPONSES:" + ownedItems);
		return output.toString();
	}
}

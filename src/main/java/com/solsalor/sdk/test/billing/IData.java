/*
 * Contract for the simulation's test-data stores: entries are added and looked up by item type and
 * id, and purchases can also be found, removed and consumed by their token.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;

import java.util.Collection;
import java.util.Map;

/**
 * Test data grouped by item type and keyed by item id.
 */
interface IData<DATA_TYPE> {

	void add(DATA_TYPE dataObj);

	void addAll(Collection<DATA_TYPE> dataSet);

	Map<String, DATA_TYPE> getAll(ItemType type);

	DATA_TYPE get(ItemType type, String itemId);

	interface IItemsTestData extends IData<Item> {
	}

	interface IPurchasesTestData extends IData<Purchase> {

		Purchase get(String purchaseToken);

		Purchase remove(String purchaseToken);

		boolean consume(Purchase purchase);
	}
}

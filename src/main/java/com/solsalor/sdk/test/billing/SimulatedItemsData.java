package com.solsalor.sdk.test.billing;

import android.content.Context;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;

/**
 * Items held per type and keyed by item id, persisted like the purchases.
 */
class SimulatedItemsData extends AbsData<Item> implements IData.IItemsTestData {

	public SimulatedItemsData(Context context) {
		super(context, "flexionSdkTest_items", "items data");
	}

	@Override
	ItemType getItemType(Item item) {
		return item.getType();
	}

	@Override
	String getItemId(Item item) {
		return item.getId();
	}
}

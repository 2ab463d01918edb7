/*
 * Stores purchases in the base AbsData map from item type to item id, under the storage name given
 * to the base constructor. Lookups and removals by token scan every stored purchase. consume
 * instead matches on type and item id. Both removal paths call persist right after the map
 * changes.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;

import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;

class SimulatedPurchasesData extends 
		AbsData<Purchase> implements IData.IPurchasesTestData {
	
	public SimulatedPurchasesData(Context context) {
		super(context, "flexionSdkTest_purchases", "purchases data");
	}

	@Override
	public synchronized Purchase get(String purchaseToken) {
		if(data != null) {
			for (ItemType type : data.keySet()) {
				for (String itemId : data.get(type).keySet()) {
					Purchase purchase = data.get(type).get(itemId);
					if (purchaseToken.equals(purchase.getToken())){
						return purchase;
					}
				}
			}	
		}
		return null;
	}
	
	@Override
	public Purchase remove(String purchaseToken) {
		// The method returns right after removing, so the loop never resumes over a map it just
		// changed. A resumed loop would fail with ConcurrentModificationException.
		if(data != null) {
			for (ItemType type : data.keySet()) {
				for (String itemId : data.get(type).keySet()) {
					Purchase purchase = data.get(type).get(itemId);
					if (purchaseToken.equals(purchase.getToken())){
						data.get(type).remove(itemId);
						persist();
						return purchase;
					}
				}
			}	
		}
		return null;
	}

	@Override
	public synchronized boolean consume(Purchase purchase) {
		boolean isConsumed;
		// Matches by item type and id, not by token, so any stored purchase for the same item is
		// removed; returns false when none is stored.
		if(data.get(purchase.getItemType()).containsKey(purchase.getItemId())){
			data.get(purchase.getItemType()).remove(purchase.getItemId());
			persist();
			isConsumed = true;
		} else {
			isConsumed = false;
		}
		return isConsumed;
	}

	
	@Override
	ItemType getItemType(Purchase purchase) {
		return purchase.getItemType();
	}

	@Override
	String getItemId(Purchase purchase) {
		return purchase.getItemId();
	}
	
}

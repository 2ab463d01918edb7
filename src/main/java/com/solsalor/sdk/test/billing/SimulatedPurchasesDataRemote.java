/*
 * Holds simulated purchase data that arrives as a list of ParcelablePurchase and hands it back in
 * the same form. The constructor groups the incoming purchases into the inherited data map, keyed
 * first by item type and then by item id. persist() only raises a flag. The owner reads
 * needToPersist() and calls toParcelablePurchases() to send the current map back out.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;
import com.solsalor.sdk.test.service.billing.ParcelablePurchase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simulation data built from purchases received as {@link ParcelablePurchase}s.
 * Persisting only marks the data as changed; it is converted back via {@link #toParcelablePurchases()}.
 */
class SimulatedPurchasesDataRemote extends SimulatedPurchasesData {

	/**
	 * Volatile so that a flag set by persist() on one thread is seen by another thread that polls
	 * needToPersist().
	 */
	private volatile boolean needToPersist;

	public SimulatedPurchasesDataRemote(List<ParcelablePurchase> parcelablePurchases) {
		// The map is assigned only after super(null) returns, so from then on data holds the
		// converted list.
		super(null);
		this.data = convertToPurchases(parcelablePurchases);
	}
	
	@Override
	void restore() {
		// do nothing; data is passed via constructor param
	}
	
	@Override
	void persist() {
		needToPersist = true; // postpone persist; the caller checks needToPersist() and parcels the data
	}
	
	// accessors and converters
	
	public boolean needToPersist() {
		return needToPersist;
	}
	
	public List<ParcelablePurchase> toParcelablePurchases() {
		return convertToParcelable(data);
	}
	
	/**
	 * Flattens the two-level map into one list. A null map gives null, and the order follows
	 * HashMap iteration rather than the order of the list first received.
	 */
	private static List<ParcelablePurchase> convertToParcelable(HashMap<ItemType, Map<String, Purchase>> data) {
		List<ParcelablePurchase> list = null;
		if (data != null) {
			list = new ArrayList<ParcelablePurchase>();
			
			for (ItemType type : data.keySet()) {
				for (String itemId : data.get(type).keySet()) {
					Purchase p = data.get(type).get(itemId);
					list.add(toParcelablePurchase(p));
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Builds the two-level map, creating an inner map the first time an item type appears. A null
	 * list gives a null map and an empty list gives an empty map. When two purchases share a type
	 * and item id, only the later one is kept.
	 */
	private static HashMap<ItemType, Map<String, Purchase>> convertToPurchases(List<ParcelablePurchase> parcelledPurchases) {
		HashMap<ItemType, Map<String, Purchase>> map = null;
		if (parcelledPurchases != null) {
			map = new HashMap<ItemType, Map<String, Purchase>>();
			
			for (ParcelablePurchase pp : parcelledPurchases) {
				Purchase p = toPurchase(pp);
				if (!map.containsKey(p.getItemType())) {
					map.put(p.getItemType(), new HashMap<String, Purchase>());
				}
				
				map.get(p.getItemType()).put(p.getItemId(), p);
			}
		}

		return map;
	}
	
	private static ParcelablePurchase toParcelablePurchase(Purchase p) {
		ParcelablePurchase pp = new ParcelablePurchase();
		// Type and state travel as their toString() text, which toPurchase turns back with
		// valueOf, so the text written must be one that valueOf accepts.
		pp.typeStr = p.getItemType().toString();
		pp.itemId = p.getItemId();
		pp.orderId = p.getOrderId();
		pp.purchaseTime = p.getPurchaseTime();
		pp.stateStr = p.getState().toString();
		pp.devPayload = p.getDeveloperPayload();
		pp.token = p.getToken();

		return pp;
	}
	
	private static Purchase toPurchase(ParcelablePurchase pp) {
		// A null string yields a null type or state without calling valueOf.
		ItemType type = pp.typeStr != null ? ItemType.valueOf(pp.typeStr) : null;
		String orderId = pp.orderId;
		String itemId = pp.itemId;
		Date purchaseTime = pp.purchaseTime;
		PurchaseState state = pp.stateStr != null ? PurchaseState.valueOf(pp.stateStr) : null;
		String devPayload = pp.devPayload;
		String token = pp.token;
		
		return new SimulatedPurchase(
				type,
				orderId,
				itemId,
				purchaseTime,
				state,
				devPayload,
				token);
	}

}

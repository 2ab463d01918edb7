/*
 * Wraps item data received from the remote app as parcelable items, storing it in the base class's
 * map from type to id to item. Nothing is loaded from or written to local storage: restore does
 * nothing, and persist only raises a flag. Callers read that flag through needToPersist and turn
 * the data back into parcelables with toParcelableItems.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.test.service.billing.ParcelableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SimulatedItemsDataRemote extends SimulatedItemsData {

	private volatile boolean needToPersist;

	public SimulatedItemsDataRemote(List<ParcelableItem> parcelledItems) {
		// The base class gets no context, and its data is replaced right away by the converted
		// list.
		super(null);
		// A null list leaves data null, and toParcelableItems then returns null as well.
		this.data = convertToItems(parcelledItems);
	}
	
	@Override
	void restore() {
		// do nothing
	}
	
	@Override
	void persist() {
		// Marks the data as changed instead of saving it; volatile so a flag set on one thread is
		// seen by a reader on another. Nothing in this class clears it.
		this.needToPersist = true;
	}
	
	public boolean needToPersist() {
		return this.needToPersist;
	}

	public List<ParcelableItem> toParcelableItems() {
		return convertToParcelable(data);
	}

	private static List<ParcelableItem> convertToParcelable(HashMap<ItemType, Map<String, Item>> data) {
		List<ParcelableItem> list = null;
		if(data != null) {
			list = new ArrayList<ParcelableItem>();
			// The list order follows HashMap iteration, so it carries no ordering across types or
			// ids.
			for(ItemType type : data.keySet()){
				for(String itemId : data.get(type).keySet()) {
					Item item = data.get(type).get(itemId);
					list.add(toParcelableItem(item));
				}
			}
		}
		return list;
	}
	
	private static HashMap<ItemType, Map<String, Item>> convertToItems(List<ParcelableItem> parcelledItems) {
		HashMap<ItemType, Map<String, Item>> items = null;
		if(parcelledItems != null) {
			items = new HashMap<ItemType, Map<String, Item>>();
			for(ParcelableItem parcelledItem : parcelledItems) {
				Item item = toItem(parcelledItem);
				// A type's inner map is created for its first item; a later item with the same
				// type and id replaces the earlier one.
				if(!items.containsKey(item.getType())) {
					items.put(item.getType(), new HashMap<String, Item>());
				}
				items.get(item.getType()).put( item.getId(), item);
			}
		}
		return items;
	}
	
	private static ParcelableItem toParcelableItem(Item item) {
		ParcelableItem parcelledItem = new ParcelableItem();
		parcelledItem.itemId = item.getId();
		parcelledItem.typeStr = item.getType().toString();
		parcelledItem.price = item.getPrice();
		parcelledItem.title = item.getTitle();
		parcelledItem.description = item.getDescription();
		parcelledItem.priceAmountMicros = item.getPriceAmountMicros();
		parcelledItem.priceCurrencyCode = item.getPriceCurrencyCode();
		return parcelledItem;
	}

	private static Item toItem(ParcelableItem parcelledItem) {
		String id = parcelledItem.itemId;
		// A null type string stays null, and the SimulatedItem constructor then rejects it; an
		// unknown name makes valueOf throw IllegalArgumentException.
		ItemType type = parcelledItem.typeStr != null ? ItemType.valueOf(parcelledItem.typeStr) : null;
		String price = parcelledItem.price;
		String title = parcelledItem.title;
		String description = parcelledItem.description;
		Long priceAmountMicros = parcelledItem.priceAmountMicros;
		String priceCurrencyCode = parcelledItem.priceCurrencyCode;
		return new SimulatedItem(id, type, price, title, description, priceAmountMicros, priceCurrencyCode);
	}


}

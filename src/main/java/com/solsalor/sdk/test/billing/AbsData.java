/*
 * Keeps data objects in a two-level map from item type to item id to object, with subclasses
 * supplying both keys through getItemType and getItemId. The constructor loads the map from a
 * private file through Utils.readObject. Every mutating call then writes the whole map back
 * through persist on a new thread. Public accessors and mutators are synchronized on the instance.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;

import com.solsalor.sdk.billing.ItemType;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds data grouped by item type and item id, and persists it to a file.
 * 
 */
abstract class AbsData<DATA_TYPE> implements IData<DATA_TYPE> {
	final Context context;
	final String fileName;
	final String description;
	/**
	 * Null until a file is restored or the first object is added; getAll and get return null in
	 * that state rather than an empty result.
	 */
	HashMap<ItemType, Map<String, DATA_TYPE>> data;

	public AbsData(Context context, String fileName, String description) {
		this.context = context;
		this.fileName = fileName;
		this.description = description;
		restore();
	}

	public synchronized void populateWith(Map<ItemType, Map<String, DATA_TYPE>> map) {
		if (data == null) {
			data = new HashMap<ItemType, Map<String, DATA_TYPE>>();
		}
		data.putAll(map);
		persist();
	}

	@Override
	public synchronized void add(DATA_TYPE dataObj) {
		if (dataObj != null) {
			addToData(dataObj);
			persist();
		}
	}

	@Override
	public synchronized void addAll(Collection<DATA_TYPE> dataSet) {
		if (dataSet != null) {
			for (DATA_TYPE dataObj : dataSet) {
				addToData(dataObj);
			}
			persist();
		}
	}

	/**
	 * A later object with the same type and id replaces the earlier one, so adding P2 with type X
	 * and id "a" after P1 with the same keys leaves only P2.
	 */
	private synchronized void addToData(DATA_TYPE dataObj) {
		ItemType type = getItemType(dataObj);
		String itemId = getItemId(dataObj);
		if (data == null) {
			data = new HashMap<ItemType, Map<String, DATA_TYPE>>();
		}
		if (!data.containsKey(type)) {
			data.put(type, new HashMap<String, DATA_TYPE>());
		}
		data.get(type).put(itemId, dataObj);
		persist();
	}

	@Override
	public synchronized Map<String, DATA_TYPE> getAll(ItemType type) {
		return data != null ? data.get(type) : null;
	}

	@Override
	public synchronized DATA_TYPE get(ItemType type, String itemId) {
		Map<String, DATA_TYPE> dataOfType = getAll(type);
		return dataOfType != null ? dataOfType.get(itemId) : null;
	}

	/**
	 * A missing file leaves data null, and any other read error is logged and also leaves data as
	 * it was.
	 */
	void restore() {
		try {
			data = Utils.readObject(context, fileName);
		} catch (FileNotFoundException e) {
			// do nothing
		} catch (Exception ex) {
			FSdkTestLog.error("Failed to read " + description + " from memory!", ex);
		}
	}

	void persist() {
		if (data != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Utils.persistObject(context, fileName, data);
					} catch (Exception ex) {
						FSdkTestLog.error("Unable to write " + description + " to memory!", ex);
					}
				}
			}).start();
		}
	}

	abstract String getItemId(DATA_TYPE dataObj);

	abstract ItemType getItemType(DATA_TYPE dataObj);

	@Override
	public String toString() {
		if (data == null || data.size() == 0) {
			return "{empty}";
		}
		StringBuilder output = new StringBuilder();
		for (Map<String, DATA_TYPE> dataGroup : data.values()) {
			for (DATA_TYPE dataItem : dataGroup.values()) {
				output.append(dataItem + "\n");
			}
		}
		return output.toString();
	}
}

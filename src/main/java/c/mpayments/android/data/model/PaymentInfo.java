package c.mpayments.android.data.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The product that the payment API offers for the user's operator or country (action getall): its
 * name and its prices, also in an alternative currency.
 */
public class PaymentInfo {

	private String itemName;

	private List prices;

	private List altPrices;

	public PaymentInfo(JSONObject json) {
		itemName = json.optString("itemName", null);
		prices = readPrices(json.optJSONArray("prices"));
		altPrices = readPrices(json.optJSONArray("altPrices"));
	}

	private static List readPrices(JSONArray array) {
		List list = new ArrayList();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new Price(array.optJSONObject(i)));
		}
		return list;
	}

	public String getItemName() {
		return itemName;
	}

	public List getPrices() {
		return prices;
	}

	public List getAltPrices() {
		return altPrices;
	}
}

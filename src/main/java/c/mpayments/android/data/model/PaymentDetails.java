package c.mpayments.android.data.model;

import org.json.JSONObject;

/**
 * What the user pays and gets in the opened transaction, read from the payment API's answer.
 */
public class PaymentDetails {

	private String itemName;

	private Integer itemAmount;

	private Double price;

	private String currency;

	public PaymentDetails(JSONObject json) {
		itemName = json.optString("itemName", null);
		itemAmount = json.has("itemAmount") ? Integer.valueOf(json.optInt("itemAmount")) : null;
		price = json.has("price") ? Double.valueOf(json.optDouble("price")) : null;
		currency = json.optString("currency", null);
	}

	public String getItemName() {
		return itemName;
	}

	public Integer getItemAmount() {
		return itemAmount;
	}

	public Double getPrice() {
		return price;
	}

	public String getCurrency() {
		return currency;
	}
}

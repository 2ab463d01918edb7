package c.mpayments.android.data.model;

import org.json.JSONObject;

/**
 * One price that the server offers, read from the payment API's answer.
 */
public class Price {

	private double amount;

	private String currency;

	private String displayCurrency;

	public Price(JSONObject json) {
		amount = json.optDouble("amount");
		currency = json.optString("currency", null);
		displayCurrency = json.optString("displayCurrency", null);
	}

	public double getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	/**
	 * Null when the server gives no display currency.
	 */
	public String getDisplayCurrency() {
		return displayCurrency;
	}
}

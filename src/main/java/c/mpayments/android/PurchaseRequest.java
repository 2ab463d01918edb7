/*
 * Carries the API key fixed at construction plus an optional client id, item name, price and
 * test-mode flag. BillingActivity reads it back from its starting intent as a Serializable extra,
 * so every field must stay serializable.
 */
package c.mpayments.android;

import java.io.Serializable;

/**
 * What the app asks to buy. A price of -1 lets the user choose one of the offered prices.
 */
public class PurchaseRequest implements Serializable {

	private String apiKey;

	private String clientId;

	private String itemName;

	/**
	 * Boxed, so setPrice(null) is accepted and read back as null.
	 */
	private Double price = Double.valueOf(-1);

	private boolean testModeEnabled = false;

	public PurchaseRequest(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public boolean isTestModeEnabled() {
		return testModeEnabled;
	}

	public void setTestModeEnabled(boolean testModeEnabled) {
		this.testModeEnabled = testModeEnabled;
	}
}

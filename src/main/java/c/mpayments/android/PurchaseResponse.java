/*
 * A plain bean with a getter and setter for each field and no checks. Every field starts null,
 * PurchaseResponseJson writes only the non-null ones and reads absent ones back as null, so a
 * round trip keeps the nulls.
 */
package c.mpayments.android;

import java.io.Serializable;

/**
 * What the app learns of a purchase: BillingActivity hands it back in its result. PurchaseResponseJson
 * stores it while the purchase is pending.
 */
public class PurchaseResponse implements Serializable {

	private String transactionId;

	private String apiKey;

	private String clientId;

	private String itemName;

	/**
	 * Boxed numbers stay null when unset; unboxing them without a check throws
	 * NullPointerException.
	 */
	private Integer itemAmount;

	private Double price;

	private String currency;

	/**
	 * Null when the purchase has no error; PurchaseExample prints it only when it is set.
	 */
	private String errorMessage;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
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

	public Integer getItemAmount() {
		return itemAmount;
	}

	public void setItemAmount(Integer itemAmount) {
		this.itemAmount = itemAmount;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}

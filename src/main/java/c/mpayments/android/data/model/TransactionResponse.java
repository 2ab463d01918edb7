package c.mpayments.android.data.model;

import org.json.JSONObject;

/**
 * The payment API's answer on the status of one transaction (a TransactionStatus name).
 */
public class TransactionResponse {

	private String transactionId;

	private String status;

	private String errorMessage;

	public TransactionResponse(JSONObject json) {
		transactionId = json.optString("transactionId", null);
		status = json.optString("status", null);
		errorMessage = json.optString("errorMessage", null);
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getStatus() {
		return status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}

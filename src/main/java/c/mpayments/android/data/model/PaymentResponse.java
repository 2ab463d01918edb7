package c.mpayments.android.data.model;

import org.json.JSONObject;

/**
 * The payment API's answer to a purchase: the transaction that it opened, its status (a
 * PaymentStatus name), and how to pay (a PaymentType name and the SMS numbers).
 */
public class PaymentResponse {

	private String transactionId;

	private String status;

	private String paymentType;

	private String smsNumber;

	private String smsSenderNumber;

	private String smsText;

	private String url;

	private String html;

	public PaymentResponse(JSONObject json) {
		transactionId = json.optString("transactionId", null);
		status = json.optString("status", null);
		paymentType = json.optString("paymentType", null);
		smsNumber = json.optString("smsNumber", null);
		smsSenderNumber = json.optString("smsSenderNumber", null);
		smsText = json.optString("smsText", null);
		url = json.optString("url", null);
		html = json.optString("html", null);
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getStatus() {
		return status;
	}

	public String getPaymentType() {
		return paymentType;
	}

	/**
	 * The number that the payment SMS goes to.
	 */
	public String getSmsNumber() {
		return smsNumber;
	}

	/**
	 * The number that the confirming SMS comes from, when it is not the SMS number.
	 */
	public String getSmsSenderNumber() {
		return smsSenderNumber;
	}

	/**
	 * The text of the payment SMS.
	 */
	public String getSmsText() {
		return smsText;
	}

	/**
	 * The payment page that a URL redirect opens.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * The page that the user sees during a custom page or double opt-in payment, or null.
	 */
	public String getHtml() {
		return html;
	}
}

package c.mpayments.android.data;

import android.app.ProgressDialog;
import android.content.Context;

import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.data.model.PaymentDetails;
import c.mpayments.android.data.model.PaymentInfo;
import c.mpayments.android.data.model.PaymentResponse;
import c.mpayments.android.data.model.TransactionResponse;

/**
 * The state of one purchase: the request, the context and its progress dialog, the payment API's
 * answers and the response stored for it.
 */
public class Session {

	private PurchaseRequest request;

	private Context context;

	private ProgressDialog progressDialog;

	private String message;

	private boolean inProgress = false;

	private PaymentInfo product;

	private PaymentDetails paymentDetails;

	private PaymentResponse paymentResponse;

	private TransactionResponse transactionResponse;

	private String transactionId;

	private PurchaseResponse storedResponse;

	private String country;

	public Session(PurchaseRequest request, Context context) {
		this.request = request;
		setActivity(context);
	}

	/**
	 * Moves the session to a new context, with a new progress dialog that keeps the message.
	 */
	public void setActivity(Context context) {
		this.context = context;
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
	}

	public PurchaseRequest getRequest() {
		return request;
	}

	public Context getContext() {
		return context;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void setMessage(String message) {
		this.message = message;
		progressDialog.setMessage(message);
	}

	public void setInProgress(boolean inProgress) {
		this.inProgress = inProgress;
	}

	/**
	 * True while the progress dialog belongs on screen, so that a new activity shows it again.
	 */
	public boolean isDialogShowing() {
		return inProgress;
	}

	/**
	 * The dialog goes. The answers stay for the final response, and the flag stays, so that a new
	 * activity shows the dialog again.
	 */
	public void reset() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The product and prices that the payment API offers.
	 */
	public PaymentInfo getProduct() {
		return product;
	}

	public void setProduct(PaymentInfo product) {
		this.product = product;
	}

	public PaymentDetails getPaymentDetails() {
		return paymentDetails;
	}

	public void setPaymentDetails(PaymentDetails paymentDetails) {
		this.paymentDetails = paymentDetails;
	}

	public PaymentResponse getPaymentResponse() {
		return paymentResponse;
	}

	/**
	 * The session follows the transaction that the answer opened.
	 */
	public void setPaymentResponse(PaymentResponse paymentResponse) {
		this.paymentResponse = paymentResponse;
		this.transactionId = paymentResponse.getTransactionId();
	}

	/**
	 * The id of the transaction that the payment answer opened.
	 */
	public String getPaymentId() {
		return paymentResponse != null ? paymentResponse.getTransactionId() : null;
	}

	/**
	 * The transaction that this session follows: the payment answer's, or a stored one.
	 */
	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public TransactionResponse getTransactionResponse() {
		return transactionResponse;
	}

	public void setTransactionResponse(TransactionResponse transactionResponse) {
		this.transactionResponse = transactionResponse;
	}

	public PurchaseResponse getStoredResponse() {
		return storedResponse;
	}

	public void saveResponse(PurchaseResponse response) {
		this.storedResponse = response;
	}

	/**
	 * The country that the geo-IP lookup gave, for a device without a mobile network; null
	 * otherwise.
	 */
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}

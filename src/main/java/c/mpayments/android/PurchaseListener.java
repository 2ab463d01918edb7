package c.mpayments.android;

/**
 * Receives the outcome of a purchase started through BillingActivity.
 */
public interface PurchaseListener {

	void onPurchaseSuccess(PurchaseResponse response);

	void onPurchaseFailed(PurchaseResponse response);

	void onPurchaseCanceled(PurchaseResponse response);

	void onPurchasePending(PurchaseResponse response);
}

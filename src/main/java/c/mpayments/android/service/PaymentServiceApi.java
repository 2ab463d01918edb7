package c.mpayments.android.service;

import android.app.Activity;

import c.mpayments.android.PurchaseRequest;

/**
 * The payment service as BillingActivity uses it: a purchase, and the life cycle of the activity
 * that shows it.
 */
public interface PaymentServiceApi {

	long purchase(PurchaseRequest request);

	void cleanup();

	void setActivity(Activity activity);

	void onConfigurationChanged(Activity activity);

	void onDestroy(Activity activity);

	void onPause(Activity activity);

	void onResume(Activity activity);
}

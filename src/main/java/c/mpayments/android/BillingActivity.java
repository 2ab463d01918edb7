package c.mpayments.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import c.mpayments.android.service.PaymentService;
import com.zentarel.android.util.Constants;

/**
 * The activity that shows a purchase. An app starts it for a result with an intent of action
 * Constants.PURCHASE_REQUEST_ACTION that holds the PurchaseRequest; the result holds the
 * PurchaseResponse, with the code Constants.RESULT_ONE (success), RESULT_TWO (failed), RESULT_THREE
 * (canceled) or RESULT_FOUR (pending). The payment service outlives a rotation of the activity.
 */
public class BillingActivity extends Activity {

	/**
	 * Operator codes that, when set, are used instead of the ones read from the SIM.
	 */
	public static String mcc = null;

	public static String mnc = null;

	public static final String EXTRA_PURCHASE_REQUEST = "c.mpayments.android.PurchaseRequest";

	public static final String EXTRA_PURCHASE_RESPONSE = "c.mpayments.android.PurchaseResponse";

	private PaymentService paymentService;

	private final PurchaseListener purchaseListener = new PurchaseListener() {

		@Override
		public void onPurchaseSuccess(PurchaseResponse response) {
			finish(Constants.RESULT_ONE, response);
		}

		@Override
		public void onPurchaseFailed(PurchaseResponse response) {
			finish(Constants.RESULT_TWO, response);
		}

		@Override
		public void onPurchaseCanceled(PurchaseResponse response) {
			finish(Constants.RESULT_THREE, response);
		}

		@Override
		public void onPurchasePending(PurchaseResponse response) {
			finish(Constants.RESULT_FOUR, response);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paymentService = (PaymentService) getLastNonConfigurationInstance();
		if (paymentService != null) {
			paymentService.setPurchaseListener(purchaseListener);
			paymentService.onConfigurationChanged(this);
			return;
		}
		paymentService = new PaymentService(this);
		paymentService.setPurchaseListener(purchaseListener);
		paymentService.purchase((PurchaseRequest) getIntent().getSerializableExtra(EXTRA_PURCHASE_REQUEST));
	}

	/**
	 * The purchase has ended: what still waits (an SMS, the status) stops, and the app gets the
	 * response.
	 */
	private void finish(int resultCode, PurchaseResponse response) {
		paymentService.cleanup();
		setResult(resultCode, new Intent().putExtra(EXTRA_PURCHASE_RESPONSE, response));
		finish();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return paymentService;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paymentService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paymentService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		paymentService.onDestroy(this);
		super.onDestroy();
	}
}

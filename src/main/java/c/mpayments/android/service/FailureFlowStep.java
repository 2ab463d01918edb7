/*
 * Listener for a failure step. Completion starts a wait operation that polls purchase status
 * through smsStatusCallback. Failure and cancel end the flow by reporting a final response to the
 * listener as failed or canceled.
 */
package c.mpayments.android.service;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.geoip.PurchaseWaitOperation;
import com.zentarel.android.util.Preferences;

class FailureFlowStep implements OperationListener {
	final PaymentService session;
	
	FailureFlowStep(PaymentService serviceRef) {
		session = serviceRef;
	}
	
	@Override
	public void onCompleted() {
		// The true flag and the keyed wait text are passed as they stand, while MobileDataFlowStep
		// passes false with a different text.
		PurchaseWaitOperation statusOperation = 
			new PurchaseWaitOperation(session.smsStatusCallback, session.transaction, 
				true, Preferences.getString(session.activityRef.get(), "purchase_wait"));
		
		session.setCurrentOperation(statusOperation);
		statusOperation.run();
	}

	@Override
	public void onFailed() {
		PurchaseResponse response = session.buildFinalResponse();
		
		if(session.listenerRef.get() != null) {
			session.listenerRef.get().onPurchaseFailed(response);
		}
	}

	@Override
	public void onCanceled() {
		PurchaseResponse response = session.buildFinalResponse();
		
		if(session.listenerRef.get() != null) {
			session.listenerRef.get().onPurchaseCanceled(response);
		}
	}

}

package c.mpayments.android.service;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.geoip.StatusOperation;

/**
 * Listener for the failure path. Success queries status using the purchase data, failure reports a
 * failed purchase, and cancel reports a canceled one.
 */
class FailureFlowStep implements OperationListener {
	final PaymentService session;
	
	FailureFlowStep(PaymentService serviceRef) {
		session = serviceRef;
	}
	
	@Override
	public void onSuccess() {
		StatusOperation statusOperation = 
			new StatusOperation(session.statusOperationCallback, session.transaction, 
				session.transaction.getPurchaseData());
		
		session.setCurrentOperation(statusOperation);
		statusOperation.run();
	}

	@Override
	public void onFailure() {
		PurchaseResponse response = session.buildFinalResponse();
		
		// Nothing is reported if the caller's listener has been cleared.
		if(session.listenerRef.get() != null) {
			session.listenerRef.get().onPurchaseFailed(response);
		}
	}

	@Override
	public void onCancel() {
		PurchaseResponse response = session.buildFinalResponse();
		
		if(session.listenerRef.get() != null) {
			session.listenerRef.get().onPurchaseCanceled(response);
		}
	}

}

package c.mpayments.android.service;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.geoip.TransactionCheckOperation;

/**
 * Listener for a cancel request. Success checks the transaction again. Cancel reports the purchase
 * as canceled.
 */
class CancelFlowStep implements OperationListener {
	final PaymentService session;
	
	CancelFlowStep(PaymentService serviceRef) {
		session = serviceRef;
	}
	
	@Override
	public void onSuccess() {
		TransactionCheckOperation operation = 
			new TransactionCheckOperation(session.transactionCheckCallback, session.transaction, true);
		session.setCurrentOperation(operation);
		operation.run();
	}

	@Override
	public void onFailure() {
	}

	@Override
	public void onCancel() {
		PurchaseResponse response = session.buildFinalResponse();
		
		// The caller is notified only while its listener is still held.
		if(session.listenerRef.get() != null) {
			session.listenerRef.get().onPurchaseCanceled(response);
		}
	}

}

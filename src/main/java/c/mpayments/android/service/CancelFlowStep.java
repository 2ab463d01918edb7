/*
 * Listener whose completion stops any running current operation and starts a status check for the
 * transaction's id, and whose cancel reports a canceled purchase to the listener. Failure does
 * nothing.
 */
package c.mpayments.android.service;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.geoip.TransactionStatusOperation;

class CancelFlowStep implements OperationListener {
	final PaymentService session;
	
	CancelFlowStep(PaymentService serviceRef) {
		session = serviceRef;
	}
	
	@Override
	public void onCompleted() {
		// Stop the operation that is replaced, so that it waits for nothing more.
		if (session.getCurrentOperation() != null) {
			session.getCurrentOperation().stop();
		}
		// The status check reports to statusCheckCallback and uses the id the shared transaction
		// holds at this moment.
		TransactionStatusOperation operation = 
			new TransactionStatusOperation(session.statusCheckCallback, session.transaction, session.transaction.getTransactionId());
		session.setCurrentOperation(operation);
		operation.run();
	}

	@Override
	public void onFailed() {
	}

	@Override
	public void onCanceled() {
		PurchaseResponse response = session.buildFinalResponse();
		
		// listenerRef can yield null, and then the final response is built but never delivered.
		if(session.listenerRef.get() != null) {
			session.listenerRef.get().onPurchaseCanceled(response);
		}
	}

}

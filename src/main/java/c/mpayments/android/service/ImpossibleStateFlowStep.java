/*
 * Listener whose completion ends the purchase as failed, first removing any stored transaction
 * from TransactionStore; failure and cancel only log.
 */
package c.mpayments.android.service;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.operations.OperationListener;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.TransactionStore;

class ImpossibleStateFlowStep implements OperationListener {
	final PaymentService session;
	
	ImpossibleStateFlowStep(PaymentService serviceRef) {
		session = serviceRef;
	}
	
	@Override
	public void onCompleted() {
		PurchaseResponse response = session.buildFinalResponse();
		
		// Removal happens only when a listener is present, so with no listener the stored
		// transaction stays in the store.
		if (session.listenerRef.get() != null) {
			if (session.transaction.getStoredResponse() != null) {
				String id = session.transaction.getStoredResponse().getTransactionId();
				
				// A null id is logged and skipped rather than passed to the store.
				if (id != null) {
					TransactionStore.removeTransaction(id, session.transaction);
				} else {
					Logger.log("Transaction id is null and cannot be removed.");
				}
			}
			
			session.listenerRef.get().onPurchaseFailed(response);
		}
	}

	@Override
	public void onFailed() {
		Logger.log("Reached impossible state.");
	}

	@Override
	public void onCanceled() {
		Logger.log("Reached impossible state.");
	}
}

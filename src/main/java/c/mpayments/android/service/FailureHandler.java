/*
 * Finishes a failed purchase once its result message completes. It stops both running operations,
 * drops the stored transaction id and reports the failure response to the purchase listener, if
 * one is still referenced.
 */
package c.mpayments.android.service;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.operations.OperationListener;
import com.zentarel.android.util.Logger;

class FailureHandler implements OperationListener {

	final PaymentService owner;

	FailureHandler(PaymentService owner) {
		this.owner = owner;
	}

	@Override
	public void onCompleted() {
		// The response is built before anything is stopped, and buildFinalResponse prefers the
		// session's stored response.
		PurchaseResponse response = owner.buildFinalResponse();
		if (owner.getCurrentOperation() != null) {
			owner.getCurrentOperation().stop();
		}
		if (owner.getOperation(true) != null) {
			owner.getOperation(true).stop();
		}
		// With no live listener, nothing is removed from storage and nothing is reported.
		if (owner.listenerRef.get() != null) {
			// remove pending transaction from cache
			if (owner.transaction.getTransactionResponse() != null) {
				String transactionId = owner.transaction.getTransactionResponse().getTransactionId();
				if (transactionId != null) {
					owner.removeTransactionId(transactionId);
				} else {
					Logger.debug("Transaction id is null and cannot be removed.");
				}
			}
			owner.listenerRef.get().onPurchaseFailed(response);
		}
	}

	@Override
	public void onFailed() {
		Logger.debug("Reached impossible state.");
	}
	
	@Override
	public void onCanceled() {
		Logger.debug("Reached impossible state.");
	}
}

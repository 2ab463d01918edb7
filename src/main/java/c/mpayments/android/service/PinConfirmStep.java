package c.mpayments.android.service;

import c.mpayments.android.operations.geoip.TransactionStatusOperation;

/**
 * PIN payment: the payment API has the PIN, and the transaction's status tells whether it was right.
 */
class PinConfirmStep extends ForwardStep {

	PinConfirmStep(PaymentService owner) {
		super(owner);
	}

	@Override
	public void onCompleted() {
		TransactionStatusOperation operation = new TransactionStatusOperation(owner.pinResultCallback, owner.transaction, owner.transaction.getTransactionId());
		owner.setCurrentOperation(operation);
		operation.run();
	}
}

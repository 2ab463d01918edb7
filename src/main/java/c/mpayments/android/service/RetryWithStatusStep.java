package c.mpayments.android.service;

import c.mpayments.android.operations.dialog.WaitingOperation;

/**
 * Double opt-in: once the transaction is known to be open, shows the operator's confirmation page,
 * if the payment API gave one, and waits for the operator's SMS that the user has confirmed.
 */
class RetryWithStatusStep extends ForwardStep {

	RetryWithStatusStep(PaymentService owner) {
		super(owner);
	}

	@Override
	public void onCompleted() {
		owner.transaction.getProgressDialog().setCancelable(true);
		WaitingOperation operation = new WaitingOperation(owner.customPageCallback, owner.transaction);
		owner.setCurrentOperation(operation);
		operation.run();
	}
}

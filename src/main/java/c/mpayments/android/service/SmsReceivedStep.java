package c.mpayments.android.service;

import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.geoip.PinOperation;

/**
 * PIN payment: the SMS with the PIN has come, and the user is asked for the PIN.
 */
class SmsReceivedStep implements OperationListener {

	final PaymentService owner;

	SmsReceivedStep(PaymentService owner) {
		this.owner = owner;
	}

	@Override
	public void onCompleted() {
		PinOperation operation = new PinOperation(owner.pinConfirmCallback, owner.transaction, true);
		owner.setCurrentOperation(operation);
		operation.run();
	}

	@Override
	public void onFailed() {
		owner.dispatchCallback.onFailed();
	}

	@Override
	public void onCanceled() {
		owner.dispatchCallback.onCanceled();
	}
}

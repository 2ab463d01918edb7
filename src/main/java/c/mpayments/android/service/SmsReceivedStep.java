package c.mpayments.android.service;

import c.mpayments.android.operations.geoip.PinOperation;

/**
 * PIN payment: the SMS with the PIN has come, and the user is asked for the PIN.
 */
class SmsReceivedStep extends ForwardStep {

	SmsReceivedStep(PaymentService owner) {
		super(owner);
	}

	@Override
	public void onCompleted() {
		PinOperation operation = new PinOperation(owner.pinConfirmCallback, owner.transaction, true);
		owner.setCurrentOperation(operation);
		operation.run();
	}
}

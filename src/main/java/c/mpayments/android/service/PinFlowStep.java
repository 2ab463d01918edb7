package c.mpayments.android.service;

import c.mpayments.android.operations.dialog.WaitingOperation;

/**
 * PIN payment: once the payment API has the user's number, it sends the PIN there by SMS, and the
 * flow waits for that SMS.
 */
class PinFlowStep extends ForwardStep {

	PinFlowStep(PaymentService owner) {
		super(owner);
	}

	@Override
	public void onCompleted() {
		WaitingOperation operation = new WaitingOperation(owner.smsReceivedCallback, owner.transaction);
		owner.setCurrentOperation(operation);
		operation.run();
	}
}

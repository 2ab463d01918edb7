package c.mpayments.android.service;

import c.mpayments.android.operations.OperationListener;

/**
 * Once the country is known (without a mobile network) or the user has picked a price, the flow
 * goes on to get the payment instructions. A failed or canceled step ends like a failed or canceled
 * request for instructions.
 */
class InstructionsStep implements OperationListener {

	final PaymentService owner;

	InstructionsStep(PaymentService owner) {
		this.owner = owner;
	}

	@Override
	public void onCompleted() {
		owner.startPaymentProcessing();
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

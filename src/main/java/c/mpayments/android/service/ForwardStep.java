package c.mpayments.android.service;

import c.mpayments.android.operations.OperationListener;

/**
 * A step that, when its operation completes, starts the next one; a failure or cancel before the
 * payment ends like a failed or canceled request for the payment instructions.
 */
abstract class ForwardStep implements OperationListener {

	final PaymentService owner;

	ForwardStep(PaymentService owner) {
		this.owner = owner;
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

package c.mpayments.android.service;

/**
 * Once the country is known (without a mobile network) or the user has picked a price, the flow
 * goes on to get the payment instructions.
 */
class InstructionsStep extends ForwardStep {

	InstructionsStep(PaymentService owner) {
		super(owner);
	}

	@Override
	public void onCompleted() {
		owner.startPaymentProcessing();
	}
}

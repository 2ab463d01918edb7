package c.mpayments.android.service;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.operations.OperationListener;
import com.zentarel.android.util.Constants;
import com.zentarel.android.util.TransactionStore;

/**
 * The last status check of a canceled purchase: the caller hears onPurchaseSuccess when the payment
 * went through all the same, and onPurchaseCanceled otherwise.
 */
class StatusCheckStep implements OperationListener {

	final PaymentService owner;

	StatusCheckStep(PaymentService owner) {
		this.owner = owner;
	}

	@Override
	public void onCompleted() {
		report();
	}

	@Override
	public void onFailed() {
		report();
	}

	@Override
	public void onCanceled() {
		report();
	}

	private void report() {
		PurchaseResponse response = owner.buildFinalResponse();
		if (owner.listenerRef.get() == null) {
			return;
		}
		if (owner.transaction.getTransactionResponse() != null
				&& Constants.TRANSACTION_STATUS_COMPLETED.equals(owner.transaction.getTransactionResponse().getStatus())) {
			TransactionStore.removeTransaction(owner.transaction.getTransactionId(), owner.transaction);
			owner.listenerRef.get().onPurchaseSuccess(response);
		} else {
			owner.listenerRef.get().onPurchaseCanceled(response);
		}
	}
}

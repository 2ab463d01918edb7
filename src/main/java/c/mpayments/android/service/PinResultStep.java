/*
 * Handles the answer to the PIN status check. Success starts a wait for the payment's status, and
 * a failure either asks for the PIN again or goes on to the same wait.
 */
package c.mpayments.android.service;

import c.mpayments.android.operations.geoip.PurchaseWaitOperation;
import c.mpayments.android.operations.geoip.ResultMessageOperation;
import com.zentarel.android.util.Constants;
import com.zentarel.android.util.Preferences;

/**
 * PIN payment: a wrong PIN is said, and the user may type it again (retryCallback); otherwise the
 * status of the payment decides.
 */
class PinResultStep extends ForwardStep {

	PinResultStep(PaymentService owner) {
		super(owner);
	}

	@Override
	public void onCompleted() {
		// Passes true for completed, so a pending status ends the wait at the first poll.
		PurchaseWaitOperation operation = new PurchaseWaitOperation(owner.smsStatusCallback, owner.transaction, true,
				Preferences.getString(owner.activityRef.get(), "purchase_wait"));
		owner.setCurrentOperation(operation);
		operation.run();
	}

	@Override
	public void onFailed() {
		// Only the PIN-retry status leads to the retry message. Any other failure, or no answer at
		// all, goes on to the status wait.
		if (owner.transaction.getTransactionResponse() == null
				|| !Constants.TRANSACTION_STATUS_PIN_RETRY.equals(owner.transaction.getTransactionResponse().getStatus())) {
			onCompleted();
			return;
		}
		ResultMessageOperation resultOp = new ResultMessageOperation(owner.retryCallback, owner.transaction);
		resultOp.setTitle(Preferences.getString(owner.activityRef.get(), "wrong_pin"));
		resultOp.setMessage(Preferences.getString(owner.activityRef.get(), "try_pin_again"));
		owner.setCurrentOperation(resultOp);
		resultOp.run();
	}
}

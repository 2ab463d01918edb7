/*
 * Reacts to the final purchase status reported by a PurchaseWaitOperation. Success and pending are
 * reported to the purchase listener. Failure and cancel show a message, which is stored as the
 * owner's additional operation so that the current slot is left unchanged. Success and failure
 * first tear down whatever operations are running.
 */
package c.mpayments.android.service;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.operations.OutcomeListener;
import c.mpayments.android.operations.geoip.ResultMessageOperation;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Preferences;

/**
 * Handles the outcome of a purchase: success, failure, cancellation or a pending state.
 */
class PurchaseOutcomeHandler implements OutcomeListener {

	final PaymentService owner;

	PurchaseOutcomeHandler(PaymentService owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure() {
		// The session is reset only when at least one slot holds an operation, and each slot is
		// stopped separately.
		if (owner.currentOperation != null || owner.additionalOperation != null) {
			owner.transaction.reset();
			if (owner.currentOperation != null) {
				Logger.debug("Destroying current operation...");
				owner.currentOperation.stop();
			}
			if (owner.additionalOperation != null) {
				Logger.debug("Destroying additional operation...");
				owner.additionalOperation.stop();
			}
		}
		ResultMessageOperation resultOp = new ResultMessageOperation(owner.failureCallback, owner.transaction);
		resultOp.setTitle(Preferences.getString(owner.activityRef.get(), "purchase_unsuccessfull"));
		resultOp.setMessage(Preferences.getString(owner.activityRef.get(), "please_try_again") + "\n" + Preferences.getString(owner.activityRef.get(), "phone_bill_maybe_charged"));
		// The message replaces the wait operation in the additional slot, and its dismissal
		// reaches failureCallback, which reports onPurchaseFailed.
		owner.setOperation(resultOp, true);
		resultOp.run();
	}

	@Override
	public void onSuccess() {
		if (owner.currentOperation != null || owner.additionalOperation != null) {
			owner.transaction.reset();
			if (owner.currentOperation != null) {
				Logger.debug("Destroying current operation...");
				// On success the current operation is destroyed, while the additional one is only
				// stopped.
				owner.currentOperation.destroy();
			}
			if (owner.additionalOperation != null) {
				Logger.debug("Destroying additional operation...");
				owner.additionalOperation.stop();
			}
		}
		// remove pending transaction from cache
		if (!owner.transaction.getRequest().isTestModeEnabled()) {
			// Test-mode purchases skip this. Other purchases drop the id from both
			// TransactionStore and the saved id list through removeTransactionId.
			String transactionId = owner.transaction.getTransactionId();
			if (transactionId != null) {
				owner.removeTransactionId(transactionId);
			} else {
				Logger.debug("Transaction id is null and cannot be removed.");
			}
		}
		// The progress dialog is dismissed before the listener hears of the success.
		owner.transaction.getProgressDialog().dismiss();
		PurchaseResponse response = owner.buildFinalResponse();
		if (owner.listenerRef.get() != null) {
			owner.listenerRef.get().onPurchaseSuccess(response);
		}
	}

	@Override
	public void onCancel() {
		// Cancel resets the session without stopping operations, and its message warns that the
		// bill may still be charged.
		owner.transaction.reset();
		ResultMessageOperation resultOp = new ResultMessageOperation(owner.cancelInstructionsCallback, owner.transaction);
		resultOp.setTitle(Preferences.getString(owner.activityRef.get(), "purchase_canceled"));
		resultOp.setMessage(Preferences.getString(owner.activityRef.get(), "purchase_has_been_canceled") + "\n" + Preferences.getString(owner.activityRef.get(), "phone_bill_maybe_charged"));
		owner.setOperation(resultOp, true);
		resultOp.run();
	}

	@Override
	public void onPending() {
		// Pending only reports to the listener, and leaves the operations and stored ids
		// untouched.
		PurchaseResponse response = owner.buildFinalResponse();
		if (owner.listenerRef.get() != null) {
			owner.listenerRef.get().onPurchasePending(response);
		}
	}
}

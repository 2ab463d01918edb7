/*
 * Follows up on the premium status poll that InstructionsHandler starts. On completion it saves
 * the purchase response and then waits for a reply SMS while polling the purchase status, which
 * uses both operation slots of PaymentService. Cancellation is reported to the purchase listener.
 * Failure shows an error message whose dismissal reaches FailureHandler.
 */
package c.mpayments.android.service;

import android.text.TextUtils;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.geoip.ResultMessageOperation;
import c.mpayments.android.operations.geoip.SendSmsOperation;
import c.mpayments.android.operations.geoip.PurchaseWaitOperation;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Preferences;
import com.zentarel.android.util.TransactionStore;

/**
 * Handles various cases during checking the SMS payment status.
 */
class SmsSendHandler implements OperationListener {

	final PaymentService owner;

	SmsSendHandler(PaymentService owner) {
		this.owner = owner;
	}

	/**
	 * After the SMS has been sent, waits for an SMS from the expected number and for the purchase status.
	 */
	@Override
	public void onCompleted() {
		// Store purchase response for future usages
		TransactionStore.saveTransaction(owner.buildResponse(), owner.transaction);
		// Back may cancel the dialog again during the wait, and CancelDialogListener then stops
		// both slots.
		owner.transaction.getProgressDialog().setCancelable(true);
		String route;
		// The reply is expected from the sender number when the response has a non-empty one.
		// Otherwise, for example when it is null or "", the response's SMS number is used.
		if (!TextUtils.isEmpty(owner.transaction.getPaymentResponse().getSmsSenderNumber())) {
			route = owner.transaction.getPaymentResponse().getSmsSenderNumber();
		} else {
			route = owner.transaction.getPaymentResponse().getSmsNumber();
		}
        Logger.debug("Expecting SMS message from phone number: " + route);
        // The SMS wait is the current operation and reports to smsWaitCallback.
        SendSmsOperation smsOperation = new SendSmsOperation(owner.smsWaitCallback, owner.transaction, route);
        owner.setCurrentOperation(smsOperation);
        smsOperation.run();

		// after waiting for SMS from server we wait for status
		String details = Preferences.getString(owner.activityRef.get(), "purchase_wait");
		// The status poll starts at once in the additional slot without waiting for the SMS, and
		// reports to smsStatusCallback, a PurchaseOutcomeHandler. The false flag here differs from
		// the true that checkPreviousTransaction passes.
		PurchaseWaitOperation smsWaitOperation = new PurchaseWaitOperation(owner.smsStatusCallback, owner.transaction, false, details);
		owner.setOperation(smsWaitOperation, true);
		smsWaitOperation.run();
	}

	@Override
	public void onCanceled() {
		Logger.debug("SMS sending canceled.");
		// stop current flow
		if (owner.getCurrentOperation() != null) {
			Logger.debug("Stopping current operation...");
			owner.getCurrentOperation().setListener(null);
			owner.getCurrentOperation().stop();
		}
		// Only the current slot is stopped, and the listener gets the session's stored response
		// when one exists.
		PurchaseResponse response = owner.buildFinalResponse();
		if (owner.listenerRef.get() != null) {
			owner.listenerRef.get().onPurchaseCanceled(response);
		}
	}

	@Override
	public void onFailed() {
		Logger.debug("SMS sending failed.");
		// stop current flow
		if (owner.getCurrentOperation() != null) {
			Logger.debug("Stopping current operation...");
			owner.getCurrentOperation().setListener(null);
			owner.getCurrentOperation().stop();
		}

		ResultMessageOperation resultOp = new ResultMessageOperation(owner.failureCallback, owner.transaction);
		resultOp.setTitle(Preferences.getString(owner.activityRef.get(), "purchase_unsuccessfull"));
		resultOp.setMessage(Preferences.getString(owner.activityRef.get(), "unable_to_send_sms") + "\n" + Preferences.getString(owner.activityRef.get(), "nothing_charged_note"));
		// Unlike PurchaseOutcomeHandler, this handler puts the error message in the current slot.
		owner.setCurrentOperation(resultOp);
		resultOp.run();
	}
}

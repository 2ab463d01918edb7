/*
 * Picks the next payment step from the payment type in the server's response once instructions
 * arrive, and shows a result message when fetching them fails or is canceled. Each branch builds
 * one operation and stores it as the owner's current operation before running it, so cancel,
 * pause, resume and cleanup in PaymentService can reach it. Each operation gets the owner callback
 * that handles its outcome. Unknown types and failures end in a message whose dismissal goes to
 * failureCallback.
 */
package c.mpayments.android.service;

import c.mpayments.android.operations.BaseOperation;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.geoip.ResultMessageOperation;
import c.mpayments.android.operations.geoip.UrlRedirectOperation;
import c.mpayments.android.operations.geoip.PinOperation;
import c.mpayments.android.operations.dialog.WaitingOperation;
import c.mpayments.android.operations.geoip.TransactionStatusOperation;
import com.zentarel.android.util.Constants;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Preferences;

/**
 * Handles various cases for dispatching the payment flow, based on what the server returned.
 */
class InstructionsHandler implements OperationListener {

	final PaymentService owner;

	InstructionsHandler(PaymentService owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCompleted() {
		// Premium and double opt-in both poll the transaction status with a non-cancelable dialog.
		// Premium reports to pendingCallback, while double opt-in reports to
		// retryWithStatusCallback.
		if (owner.transaction.getPaymentResponse().getPaymentType().equals(Constants.PAYMENT_TYPE_PREMIUM)) {
			String progressMessage = Preferences.getString(owner.activityRef.get(), "processing_please_wait") + "\n" + Preferences.getString(owner.activityRef.get(), "processing2");
			owner.transaction.setMessage(progressMessage);
			progressMessage = Preferences.getString(owner.activityRef.get(), "processing_please_wait") + "\n" + Preferences.getString(owner.activityRef.get(), "processing3");
			owner.transaction.setMessage(progressMessage);
			// Back cannot cancel the progress dialog while the status is polled, so
			// CancelDialogListener is not reached in this phase.
			owner.transaction.getProgressDialog().setCancelable(false);
			// The poll uses the session's payment id, and its outcome goes to pendingCallback,
			// which PaymentService sets to an SmsSendHandler.
			BaseOperation operation = new TransactionStatusOperation(owner.pendingCallback, owner.transaction, owner.transaction.getPaymentId());
			owner.setCurrentOperation(operation);
			operation.run();
			
		} else if (owner.transaction.getPaymentResponse().getPaymentType().equals(Constants.PAYMENT_TYPE_CUSTOM_PAGE)) {
			// Custom page flows only wait, and statusCallback handles the result.
			WaitingOperation operation = new WaitingOperation(owner.statusCallback, owner.transaction);
			owner.setCurrentOperation(operation);
			operation.run();

		} else if (owner.transaction.getPaymentResponse().getPaymentType().equals(Constants.PAYMENT_TYPE_DOUBLE_OPT_IN)) {
			String progressMessage = Preferences.getString(owner.activityRef.get(), "processing_please_wait") + "\n" + Preferences.getString(owner.activityRef.get(), "processing3");
			owner.transaction.setMessage(progressMessage);
			owner.transaction.getProgressDialog().setCancelable(false);
			owner.transaction.setMessage(progressMessage);
			BaseOperation operation = new TransactionStatusOperation(owner.retryWithStatusCallback, owner.transaction, owner.transaction.getPaymentId());
			owner.setCurrentOperation(operation);
			operation.run();

		} else if (owner.transaction.getPaymentResponse().getPaymentType().equalsIgnoreCase(Constants.PAYMENT_TYPE_URL_REDIRECT)) {
			// URL redirect and PIN types are matched ignoring case, unlike the three types checked
			// above.
			BaseOperation operation = new UrlRedirectOperation(owner.restartCallback, owner.transaction);
			owner.setCurrentOperation(operation);
			operation.run();

		} else if (owner.transaction.getPaymentResponse().getPaymentType().equalsIgnoreCase(Constants.PAYMENT_TYPE_PIN)) {
			// PIN flows continue through paymentFlowCallback.
			BaseOperation operation = new PinOperation(owner.paymentFlowCallback, owner.transaction);
			owner.setCurrentOperation(operation);
			operation.run();

		} else {
			// Any type equal to none of the five constants ends the purchase with an
			// initialisation error message, and dismissing it reaches failureCallback, a
			// FailureHandler.
			Logger.debug("Received unhandled FLOW: " + owner.transaction.getPaymentResponse().getPaymentType() + ". Purchase FAILED.");
			String message = "";
			String headline = "";
			headline = Preferences.getString(owner.activityRef.get(), "purchase_unsuccessfull");
			message = Preferences.getString(owner.activityRef.get(), "purchase_init_error_status") + "\n";
			message += Preferences.getString(owner.activityRef.get(), "nothing_charged_note");
			ResultMessageOperation resultOp = new ResultMessageOperation(owner.failureCallback, owner.transaction);
			resultOp.setTitle(headline);
			resultOp.setMessage(message);
			owner.setCurrentOperation(resultOp);
			resultOp.run();
		}
	}

	@Override
	public void onCanceled() {
		Logger.debug("Get instructions operation CANCELED.");
		// Cancellation shows a message saying nothing was charged, and its dismissal goes to
		// cancelInstructionsCallback.
		ResultMessageOperation resultOp = new ResultMessageOperation(owner.cancelInstructionsCallback, owner.transaction);
		resultOp.setTitle(Preferences.getString(owner.activityRef.get(), "purchase_canceled"));
		resultOp.setMessage(Preferences.getString(owner.activityRef.get(), "purchase_has_been_canceled") + "\n" + Preferences.getString(owner.activityRef.get(), "nothing_charged_note"));
		owner.setCurrentOperation(resultOp);
		resultOp.run();
	}
	
	@Override
	public void onFailed() {
		Logger.debug("Get instructions operation FAILED.");
		String message = "";
		String headline = "";
		headline = Preferences.getString(owner.activityRef.get(), "purchase_unsuccessfull");
		String lastHeadline = Preferences.getString(owner.activityRef.get(), "purchase_init_fail");
		// The generic init-fail text is replaced only when a payment response exists and its
		// status equals PAYMENT_STATUS_ERROR. With no response, the generic text stays.
		if (owner.transaction.getPaymentResponse() != null) {
			if (owner.transaction.getPaymentResponse().getStatus().equals(Constants.PAYMENT_STATUS_ERROR)) {
				lastHeadline = Preferences.getString(owner.activityRef.get(), "purchase_init_error_status");
			}
		}
		message = lastHeadline + "\n";
		message += Preferences.getString(owner.activityRef.get(), "nothing_charged_note");
		ResultMessageOperation resultOp = new ResultMessageOperation(owner.failureCallback, owner.transaction);
		resultOp.setTitle(headline);
		resultOp.setMessage(message);
		// The message runs as the current operation, so back-press and cleanup can reach it.
		owner.setCurrentOperation(resultOp);
		resultOp.run();
	}
}

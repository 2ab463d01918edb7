/*
 * Handles the outcome of a step run for a PurchaseController, which supplies the session,
 * callbacks and operation slots used here. On completion it stores the transaction id and starts a
 * SendSmsOperation to the payment number. Cancellation and failure stop the current operation. A
 * cancel is then reported to the listener, and a failure shows an error message.
 */
package c.mpayments.android.service;

import android.content.Context;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.geoip.ResultMessageOperation;
import c.mpayments.android.operations.geoip.SendSmsOperation;
import c.mpayments.android.data.model.PaymentDetails;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Preferences;

/**
 * Handles the result of sending the payment SMS.
 */
class SmsOperationHandler implements OperationListener {

	final PurchaseController owner;

	SmsOperationHandler(PurchaseController owner) {
		this.owner = owner;
	}

	@Override
	public void onCanceled() {
		Logger.debug("SMS sending canceled.");

		if (owner.getCurrentOperation() != null) {
			Logger.debug("Stopping current operation...");
			// The listener is cleared before stop, which detaches the stopped operation from this
			// handler.
			owner.getCurrentOperation().setListener(null);
			owner.getCurrentOperation().stop();
		}
		PurchaseResponse response = owner.buildFinalResponse();
		if (owner.listenerRef.get() != null) {
			((PurchaseListener)owner.listenerRef.get()).onPurchaseCanceled(response);
		}
	}

	@Override
	public void onFailed() {
		Logger.debug("SMS sending failed.");
		// Failure dismisses the progress dialog before the error message appears, while the cancel
		// path leaves the dialog as it is.
		owner.session.getProgressDialog().dismiss();
		if (owner.getCurrentOperation() != null) {
			Logger.debug("Stopping current operation...");
			owner.getCurrentOperation().setListener(null);
			owner.getCurrentOperation().stop();
		}
		ResultMessageOperation resultOp = new ResultMessageOperation(owner.failureCallback, owner.session);
		resultOp.setTitle(Preferences.getString((Context) owner.contextRef.get(), "purchase_unsuccessfull"));
		resultOp.setMessage(Preferences.getString((Context) owner.contextRef.get(), "unable_to_send_sms") + "\n" + Preferences.getString((Context) owner.contextRef.get(), "nothing_charged_note"));
		// The error message takes the additional slot, leaving the stopped operation in the
		// current one.
		owner.setOperation(resultOp, true);
		resultOp.run();
	}

	@Override
	public void onCompleted() {
		PaymentDetails pDetails = owner.session.getPaymentDetails();
		// The id is stored before sending starts.
		owner.storeTransactionId(owner.session.getTransactionId());
		Logger.debug("Message sent to the number '" + pDetails.getPhoneNumber() + "' with following contents: '" + pDetails.getMessageText() + "'.");
		// The dialog becomes cancelable again while sending.
		owner.session.getProgressDialog().setCancelable(true);
		SendSmsOperation operation = new SendSmsOperation(owner.smsSendCallback, owner.session, pDetails.getPhoneNumber());
		owner.setCurrentOperation(operation);
		operation.run();
	}

}

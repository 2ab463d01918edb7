/*
 * Listener around sending the payment SMS. Success makes the dialog cancelable, runs a
 * SendSmsOperation with the SMS info's message data, then logs the number and text. Failure and
 * cancel both detach and destroy the current operation. After that, failure shows an unsuccessful
 * message through failureCallback and cancel reports a canceled purchase.
 */
package c.mpayments.android.service;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.geoip.SendSmsOperation;
import c.mpayments.android.operations.geoip.ShowMessageOperation;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Preferences;

class SmsFlowStep implements OperationListener {
	final PaymentService session;
	
	SmsFlowStep(PaymentService serviceRef) {
		session = serviceRef;
	}
	
	@Override
	public void onSuccess() {
		session.transaction.getDialog().setCancelable(true);
		
		SendSmsOperation sendSmsOperation = 
			new SendSmsOperation(session.smsSendCallback, session.transaction, 
				session.transaction.getSmsInfo().getMessageData());
			
		session.setCurrentOperation(sendSmsOperation);
		sendSmsOperation.run();
		
		// The log is written right after run is called, so it records the send attempt rather than
		// a confirmed delivery.
		Logger.log("Message sent to the number '" + 
			session.transaction.getSmsInfo().getNumber() + 
			"' with following contents: '" + 
			session.transaction.getSmsInfo().getText() + "'.");
	}

	@Override
	public void onFailure() {
		Logger.log("SMS sending failed.");
		
		if (session.getCurrentOperation() != null) {
			Logger.log("Stopping current operation...");
			// The listener is cleared before destroy, so any callback the old operation makes
			// afterwards reaches no listener.
			session.getCurrentOperation().setListener(null);
			session.getCurrentOperation().destroy();
		}
		
		ShowMessageOperation o = new ShowMessageOperation(session.failureCallback, session.transaction);
		String message = Preferences.getString(session.activityRef.get(), "purchase_unsuccessfull");
		
		String additionalMessage = Preferences.getString(session.activityRef.get(), "unable_to_send_sms");
		additionalMessage += "\n"+
			Preferences.getString(session.activityRef.get(), "nothing_charged_note");
		
		// ShowMessageOperation takes a message and an additional message, where the other steps
		// set a title and a message on a ResultMessageOperation.
		o.setMessage(message);
		o.setAdditionalMessage(additionalMessage);
		
		session.setCurrentOperation(o);
		o.run();
	}

	@Override
	public void onCancel() {
		Logger.log("SMS sending canceled.");
		
		if (session.getCurrentOperation() != null) {
			Logger.log("Stopping current operation...");
			session.getCurrentOperation().setListener(null);
			session.getCurrentOperation().destroy();
		}
	
		PurchaseResponse response = session.buildFinalResponse();
		
		if (session.listenerRef.get() != null) {
			session.listenerRef.get().onPurchaseCanceled(response);
		}
	}

}

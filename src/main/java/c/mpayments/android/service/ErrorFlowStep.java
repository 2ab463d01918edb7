package c.mpayments.android.service;

import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.dialog.PurchaseInstructionOperation;
import c.mpayments.android.operations.geoip.ShowMessageOperation;
import com.zentarel.android.util.Preferences;

/**
 * Listener for the error path. Success opens purchase instructions with
 * instructionsFailedCallback. Failure and cancel build a nothing-charged message.
 */
class ErrorFlowStep implements OperationListener {
	final PaymentService session;
	
	ErrorFlowStep(PaymentService serviceRef) {
		session = serviceRef;
	}
	
	@Override
	public void onSuccess() {
		PurchaseInstructionOperation error = 
			 new PurchaseInstructionOperation(session.instructionsFailedCallback, session.transaction);
		session.setCurrentOperation(error);
		error.run();
	}

	@Override
	public void onFailure() {
		ShowMessageOperation o = new ShowMessageOperation(session.failureCallback, session.transaction);
		 
		String message = Preferences.getString(session.activityRef.get(), "purchase_unsuccessfull");
		
		String additionalMessage = Preferences.getString(session.activityRef.get(), "please_try_again");
		additionalMessage += "\n"+
			Preferences.getString(session.activityRef.get(), "nothing_charged_note");
		
		 o.setMessage(message);
		 o.setAdditionalMessage(additionalMessage);
		 
		 session.setCurrentOperation(o);
	}

	@Override
	public void onCancel() {
		// Cancel here says nothing was charged, unlike the timeout and result steps, which warn
		// the bill may be charged.
		ShowMessageOperation error = new ShowMessageOperation(session.failureCallback, session.transaction);
		 
		String message = Preferences.getString(session.activityRef.get(), "purchase_canceled");
		
		String additionalMessage = Preferences.getString(session.activityRef.get(), "nothing_charged_note");
		
		 error.setMessage(message);
		 error.setAdditionalMessage(additionalMessage);
		 
		 session.setCurrentOperation(error);
		 error.run();
	}

}

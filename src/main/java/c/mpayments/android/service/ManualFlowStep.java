package c.mpayments.android.service;

import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.geoip.ProcessingStatusOperation;
import c.mpayments.android.operations.geoip.ShowMessageOperation;
import com.zentarel.android.util.Preferences;

/**
 * Listener for manual network setup. Success replaces the current operation with a
 * processing-status check. Failure and cancel build messages.
 */
class ManualFlowStep implements OperationListener {
	final PaymentService session;
	
	ManualFlowStep(PaymentService serviceRef) {
		session = serviceRef;
	}
	
	@Override
	public void onSuccess() {
		// Close old operation. And create new one.
		session.getCurrentOperation().destroy();
		
		ProcessingStatusOperation operation = 
			new ProcessingStatusOperation(session.statusCallback, session.transaction);
		session.setCurrentOperation(operation);
		operation.run();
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
		// A message already on screen is kept, and no second one is created.
		if(session.getCurrentOperation() != null && session.getCurrentOperation() instanceof ShowMessageOperation) {
			return;
		}
		
		ShowMessageOperation o = new ShowMessageOperation(session.failureCallback, session.transaction);
		 
		String message = Preferences.getString(session.activityRef.get(), "purchase_canceled");
		
		String additionalMessage = Preferences.getString(session.activityRef.get(), "nothing_charged_note");
		
		 o.setMessage(message);
		 o.setAdditionalMessage(additionalMessage);
		 
		session.setCurrentOperation(o);
		o.run();
	}
}

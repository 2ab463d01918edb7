/*
 * Reacts to the user's manual network setup by swapping the session's current operation.
 * Completion relies on a current operation being set, destroys it, and runs a UrlRedirectOperation
 * that reports to restartCallback. Failure shows a retry message, and cancel shows a canceled
 * message unless a ResultMessageOperation is already current.
 */
package c.mpayments.android.service;

import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.geoip.UrlRedirectOperation;
import c.mpayments.android.operations.geoip.ResultMessageOperation;
import com.zentarel.android.util.Preferences;

/**
 * Listener for manual network setup. Success replaces the current operation with the payment page,
 * opened again over the mobile network. Failure and cancel show messages.
 */
class ManualFlowStep implements OperationListener {
	final PaymentService session;
	
	ManualFlowStep(PaymentService serviceRef) {
		session = serviceRef;
	}
	
	@Override
	public void onCompleted() {
		// Close old operation. And create new one.
		session.getCurrentOperation().destroy();
		
		UrlRedirectOperation operation = 
			new UrlRedirectOperation(session.restartCallback, session.transaction);
		session.setCurrentOperation(operation);
		operation.run();
	}

	@Override
	public void onFailed() {
		ResultMessageOperation o = new ResultMessageOperation(session.failureCallback, session.transaction);
		 
		String message = Preferences.getString(session.activityRef.get(), "purchase_unsuccessfull");
		
		String additionalMessage = Preferences.getString(session.activityRef.get(), "please_try_again");
		// The body is the retry hint, a newline, and then the nothing-charged note.
		additionalMessage += "\n"+
			Preferences.getString(session.activityRef.get(), "nothing_charged_note");
		
		 o.setTitle(message);
		 o.setMessage(additionalMessage);
		 
		session.setCurrentOperation(o);
		o.run();
	}

	@Override
	public void onCanceled() {
		// The guard keeps a second message from replacing one already on screen, for example when
		// cancel arrives after onFailed has made its ResultMessageOperation current.
		if(session.getCurrentOperation() != null && session.getCurrentOperation() instanceof ResultMessageOperation) {
			return;
		}
		
		ResultMessageOperation o = new ResultMessageOperation(session.failureCallback, session.transaction);
		 
		String message = Preferences.getString(session.activityRef.get(), "purchase_canceled");
		
		String additionalMessage = Preferences.getString(session.activityRef.get(), "nothing_charged_note");
		
		 o.setTitle(message);
		 o.setMessage(additionalMessage);
		 
		session.setCurrentOperation(o);
		o.run();
	}
}

/*
 * Handles the outcome of an error step by choosing the next operation. Each new operation is made
 * current in the session before it runs, so later callbacks see it. Completion moves on to
 * purchase instructions. Failure and cancel each build a ResultMessageOperation that reports to
 * failureCallback, and the two differ only in their texts.
 */
package c.mpayments.android.service;

import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.dialog.PurchaseInstructionOperation;
import c.mpayments.android.operations.geoip.ResultMessageOperation;
import com.zentarel.android.util.Preferences;

/**
 * Listener for the error path. Success opens purchase instructions with
 * paymentCallback. Failure and cancel show a nothing-charged message.
 */
class ErrorFlowStep implements OperationListener {
	final PaymentService session;
	
	ErrorFlowStep(PaymentService serviceRef) {
		session = serviceRef;
	}
	
	@Override
	public void onCompleted() {
		PurchaseInstructionOperation operation = 
			 new PurchaseInstructionOperation(session.paymentCallback, session.transaction);
		// Setting the current operation first lets other flow steps find, stop or replace it while
		// it runs.
		session.setCurrentOperation(operation);
		operation.run();
	}

	@Override
	public void onFailed() {
		ResultMessageOperation o = new ResultMessageOperation(session.failureCallback, session.transaction);
		 
		String message = Preferences.getString(session.activityRef.get(), "purchase_unsuccessfull");
		
		String additionalMessage = Preferences.getString(session.activityRef.get(), "please_try_again");
		// The body joins two keyed texts with a newline: a retry hint followed by the
		// nothing-charged note.
		additionalMessage += "\n"+
			Preferences.getString(session.activityRef.get(), "nothing_charged_note");
		
		 o.setTitle(message);
		 o.setMessage(additionalMessage);
		 
		 session.setCurrentOperation(o);
		 o.run();
	}

	@Override
	public void onCanceled() {
		ResultMessageOperation error = new ResultMessageOperation(session.failureCallback, session.transaction);
		 
		String message = Preferences.getString(session.activityRef.get(), "purchase_canceled");
		
		String additionalMessage = Preferences.getString(session.activityRef.get(), "nothing_charged_note");
		
		 error.setTitle(message);
		 error.setMessage(additionalMessage);
		 
		 session.setCurrentOperation(error);
		 error.run();
	}

}

/*
 * Listener for a timeout prompt. Completion cancels the current operation and retries with a new
 * PinOperation through pinConfirmCallback. Failure does nothing. Cancel dismisses the progress
 * dialog and shows a canceled message unless a ResultMessageOperation is already current.
 */
package c.mpayments.android.service;

import c.mpayments.android.operations.BaseOperation;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.geoip.PinOperation;
import c.mpayments.android.operations.geoip.ResultMessageOperation;
import com.zentarel.android.util.Preferences;

class TimeoutFlowStep implements OperationListener {
	final PaymentService session;
	
	TimeoutFlowStep(PaymentService serviceRef) {
		session = serviceRef;
	}

	@Override
	public void onCompleted() {
		
		if(session.currentOperation != null) {
			// The old operation is canceled rather than destroyed before the retry takes its
			// place.
			session.currentOperation.cancel();
		}
		
		// Creating retry operation.
		BaseOperation operation = new PinOperation(session.pinConfirmCallback, session.transaction, true);
		
		// Run retry operation.
		session.setCurrentOperation(operation);
		operation.run();
	}

	@Override
	public void onFailed() {
	}

	@Override
	public void onCanceled() {
		// The progress dialog is dismissed even when the guard below returns early.
		session.transaction.getProgressDialog().dismiss();
		
		if(session.getCurrentOperation() != null && session.getCurrentOperation() instanceof ResultMessageOperation) {
			return;
		}
		
		ResultMessageOperation resultOp = new ResultMessageOperation(session.cancelInstructionsCallback, session.transaction);
		
		String message = Preferences.getString(session.activityRef.get(), "purchase_canceled");
		
		String additionalMessage = Preferences.getString(session.activityRef.get(), "purchase_has_been_canceled");
		// The body warns that the phone bill may be charged, matching the cancel paths in
		// SuccessFlowStep and PurchaseResultFlowStep.
		additionalMessage += "\n"+
			Preferences.getString(session.activityRef.get(), "phone_bill_maybe_charged");
		
		resultOp.setTitle(message);
		resultOp.setMessage(additionalMessage);
		
		session.setCurrentOperation(resultOp);
		resultOp.run();
	}
}

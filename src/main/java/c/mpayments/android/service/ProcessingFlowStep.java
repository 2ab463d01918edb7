/*
 * Listener for the processing stage. Completion sets a two-line waiting message on the
 * transaction, marks a wait operation in the additional slot as completed, and clears the current
 * slot if it holds the result dialog. Failure prepares a failure message and makes it current.
 * Cancel reports a canceled purchase to the listener.
 */
package c.mpayments.android.service;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.operations.BaseOperation;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.dialog.ResultOperation;
import c.mpayments.android.operations.geoip.ResultMessageOperation;
import c.mpayments.android.operations.geoip.PurchaseWaitOperation;
import com.zentarel.android.util.Preferences;

class ProcessingFlowStep implements OperationListener {
	final PaymentService session;
	
	ProcessingFlowStep(PaymentService serviceRef) {
		session = serviceRef;
	}
	
	@Override
	public void onCompleted() {
		String message = Preferences.getString(session.activityRef.get(), "processing_please_wait");
		// The message is two keyed texts joined by a newline and stored on the shared transaction;
		// this method does not display it.
		message += "\n"+
			Preferences.getString(session.activityRef.get(), "processing3");
		
		session.transaction.setMessage(message);
		
		// Only a PurchaseWaitOperation in the additional slot is marked completed. Null or any other type
		// is left alone.
		BaseOperation o = session.getOperation(true); 
		if(o instanceof PurchaseWaitOperation) {
			PurchaseWaitOperation w = (PurchaseWaitOperation) session.additionalOperation;	
			w.setCompleted(true);
		}
		
		// The field is set to null directly, so the result operation is dropped with no destroy or
		// stop call here.
		if(session.getCurrentOperation() instanceof ResultOperation) {
			session.currentOperation = null;
		}
	}

	@Override
	public void onFailed() {
		ResultMessageOperation o = new ResultMessageOperation(session.failureCallback, session.transaction);
		 
		String message = Preferences.getString(session.activityRef.get(), "purchase_unsuccessfull");
		
		String additionalMessage = Preferences.getString(session.activityRef.get(), "please_try_again");
		additionalMessage += "\n"+
			Preferences.getString(session.activityRef.get(), "nothing_charged_note");
		
		 o.setTitle(message);
		 o.setMessage(additionalMessage);
		 
		// The message operation is stored as current but not run in this method.
		session.setCurrentOperation(o);
	}

	@Override
	public void onCanceled() {
		PurchaseResponse r = session.buildFinalResponse();
		
		if(session.listenerRef.get() != null) {
			session.listenerRef.get().onPurchaseCanceled(r);
		}
	}
}

/*
 * Listener for the success step. Completion removes the stored transaction unless test mode is on,
 * then reports success. Failure marks the wait operation in the additional slot as completed.
 * Cancel dismisses the progress dialog and shows a canceled message warning of a possible charge.
 */
package c.mpayments.android.service;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.geoip.ResultMessageOperation;
import c.mpayments.android.operations.geoip.PurchaseWaitOperation;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Preferences;
import com.zentarel.android.util.TransactionStore;

class SuccessFlowStep implements OperationListener {
	final PaymentService session;
	
	SuccessFlowStep(PaymentService serviceRef) {
		session = serviceRef;
	}
	
	@Override
	public void onCompleted() {
		if (!session.transaction.getRequest().isTestModeEnabled()) {
			// This expects a stored response to exist whenever test mode is off.
			String id = session.transaction.getStoredResponse().getTransactionId();
			
			if (id != null) {
				TransactionStore.removeTransaction(id, session.transaction);
			} else {
				Logger.log("Transaction id is null and cannot be removed.");
			}
		}
		
		PurchaseResponse response = session.buildFinalResponse();
		
		if (session.listenerRef.get() != null) {
			session.listenerRef.get().onPurchaseSuccess(response);
		}
	}

	@Override
	public void onFailed() {
		// The additional operation must be a PurchaseWaitOperation. Any other non-null type throws
		// ClassCastException here.
		PurchaseWaitOperation waitOperation = (PurchaseWaitOperation) session.getOperation(true);

		// Only the flag is set; the wait operation stays in the additional slot and no listener
		// call is made.
		waitOperation.setCompleted(true);	
	}

	@Override
	public void onCanceled() {
		session.transaction.getProgressDialog().dismiss();
		
		// Unlike the other cancel paths, there is no check for a message already showing, so this
		// ResultMessageOperation replaces any current one.
		ResultMessageOperation o = new ResultMessageOperation(session.cancelInstructionsCallback, session.transaction);
		String message = Preferences.getString(session.activityRef.get(), "purchase_canceled");
		
		String additionalMessage = Preferences.getString(session.activityRef.get(), "purchase_has_been_canceled");
		additionalMessage += "\n"+
			Preferences.getString(session.activityRef.get(), "phone_bill_maybe_charged");
		
		o.setTitle(message);
		o.setMessage(additionalMessage);
		
		session.setCurrentOperation(o);
		o.run();
	}

}

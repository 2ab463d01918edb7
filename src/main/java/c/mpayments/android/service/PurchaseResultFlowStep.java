/*
 * Turns the final purchase outcome into a call on the purchase listener after tidying the session.
 * Success removes the stored transaction unless test mode is on, then destroys the current
 * operation. Failure resets the transaction and destroys both operation slots before reporting.
 * Cancel replaces the current screen with a canceled message that warns of a possible charge, and
 * pending reports straight away.
 */
package c.mpayments.android.service;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.operations.OutcomeListener;
import c.mpayments.android.operations.dialog.ResultOperation;
import c.mpayments.android.operations.geoip.ResultMessageOperation;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Preferences;
import com.zentarel.android.util.TransactionStore;

/**
 * OutcomeListener for the purchase outcome. It adds onPending to success, failure and cancel.
 */
class PurchaseResultFlowStep implements OutcomeListener {
	final PaymentService session;
	
	PurchaseResultFlowStep(PaymentService serviceRef) {
		session = serviceRef;
	}
	
	@Override
	public void onSuccess() {
		// Each numbered step is logged under the PaymentService tag, so a log shows how far the
		// success path got; steps 12 and 13 appear only when a listener is present.
		String step = "1";
		Logger.log(step, "PaymentService");
		
		// We want to remove successfull transactions.
		if (!session.transaction.getRequest().isTestModeEnabled()) {
			step = "2";
			Logger.log(step, "PaymentService");
			
			String id = session.transaction.getPaymentResponse().getTransactionId();
			
			step = "3";
			Logger.log(step, "PaymentService");
			
			if (id != null) {
				step = "4";
				Logger.log(step, "PaymentService");
				
				TransactionStore.removeTransaction(id, session.transaction);
				
				step = "5";
				Logger.log(step, "PaymentService");
			} else {
				Logger.log("Transaction id is null and cannot be removed.");
			}
		}
		
		step = "6";
		Logger.log(step, "PaymentService");
		
		if(session.getCurrentOperation() != null) {
			step = "7";
			Logger.log(step, "PaymentService");
			
			session.getCurrentOperation().destroy();
			// The slot is cleared after destroy, so later checks for a current operation find
			// none.
			session.setCurrentOperation(null);
			
			step = "8";
			Logger.log(step, "PaymentService");
		}
		
		step = "9";
		Logger.log(step, "PaymentService");
	
		
		PurchaseResponse response = session.buildFinalResponse();
		
		step = "10";
		Logger.log(step, "PaymentService");
		
		step = "11";
		Logger.log(step, "PaymentService");
		
		if (session.listenerRef.get() != null) {
			
			step = "12";
			Logger.log(step, "PaymentService");
			
			session.listenerRef.get().onPurchaseSuccess(response);
			step = "13";
			Logger.log(step, "PaymentService");
		}	
	}

	@Override
	public void onFailure() {
		// The transaction is reset only when at least one slot holds an operation; with both slots
		// empty, the reset is skipped and the response is built straight away.
		if(session.getCurrentOperation() != null || session.getOperation(true) != null) {			
			session.transaction.reset();
			
			if(session.getCurrentOperation() != null) {
				Logger.log("Destroying current operation...");
				session.getCurrentOperation().destroy();
				session.setCurrentOperation(null);
			}
			
			if(session.getOperation(true) != null) {
				Logger.log("Destroying additional operation...");
				session.getOperation(true).destroy();
				session.setOperation(null, true);
			}
		}
		
		PurchaseResponse response = session.buildFinalResponse();
		
		if (session.listenerRef.get() != null) {
			if (session.transaction.getStoredResponse() != null) {
				String id = session.transaction.getPaymentResponse().getTransactionId();
				
				if (id != null) {
					TransactionStore.removeTransaction(id, session.transaction);
				} else {
					Logger.log("Transaction id is null and cannot be removed.");
				}
			}
			
			session.listenerRef.get().onPurchaseFailed(response);
		}
	}

	@Override
	public void onCancel() {
		session.transaction.getProgressDialog().dismiss();
		
		// A current result dialog is destroyed but left in the slot, and because it is not a
		// ResultMessageOperation the flow goes on to show the cancel message.
		if(session.getCurrentOperation() != null && 
			session.getCurrentOperation() instanceof ResultOperation) {
			session.getCurrentOperation().destroy();
		}
		
		// When a ResultMessageOperation is already current, no second message is added, although
		// the progress dialog has already been dismissed above.
		if(session.getCurrentOperation() != null && session.getCurrentOperation() instanceof ResultMessageOperation) {
			return;
		}
		
		// This message reports to cancelInstructionsCallback, and its body warns that the phone
		// bill may be charged instead of giving the nothing-charged note.
		ResultMessageOperation resultOp = new ResultMessageOperation(session.cancelInstructionsCallback, session.transaction);
		
		String message = Preferences.getString(session.activityRef.get(), "purchase_canceled");
		
		String additionalMessage = Preferences.getString(session.activityRef.get(), "purchase_has_been_canceled");
		additionalMessage += "\n"+
			Preferences.getString(session.activityRef.get(), "phone_bill_maybe_charged");
		
		resultOp.setTitle(message);
		resultOp.setMessage(additionalMessage);
		
		session.setCurrentOperation(resultOp);
		resultOp.run();

	}
	
	@Override
	public void onPending() {
		// Pending leaves both operation slots and the store untouched.
		PurchaseResponse response = session.buildFinalResponse();
		if (session.listenerRef.get() != null) {
			session.listenerRef.get().onPurchasePending(response);
		}	
	}

}

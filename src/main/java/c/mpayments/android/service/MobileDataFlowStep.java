/*
 * Listener for switching to mobile data. On completion it stores a response that carries the
 * transaction id, shows a result operation in the current slot and starts a status-polling wait
 * operation in the additional slot, so two operations run side by side. Failure falls back to
 * manual instructions through redirectCallback. Cancel shows a canceled message unless one is
 * already current.
 */
package c.mpayments.android.service;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.operations.BaseOperation;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.dialog.ResultOperation;
import c.mpayments.android.operations.geoip.ManualInstructionOperation;
import c.mpayments.android.operations.geoip.ResultMessageOperation;
import c.mpayments.android.operations.geoip.PurchaseWaitOperation;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Preferences;
import com.zentarel.android.util.TransactionStore;

class MobileDataFlowStep implements OperationListener {
	final PaymentService session;
	
	MobileDataFlowStep(PaymentService serviceRef) {
		session = serviceRef;
	}
	
	@Override
	public void onCompleted() {
		String transactionId = session.transaction.getTransactionId();
		
		// The id is copied onto the response before it is saved, since later removal from the
		// store goes by this id.
		PurchaseResponse response = session.buildResponse();
		response.setTransactionId(transactionId);
		
		TransactionStore.saveTransaction(response, session.transaction);
		
		BaseOperation resultOperation = 
			new ResultOperation(session.resultCallback, session.transaction);
		session.setCurrentOperation(resultOperation);
		resultOperation.run();
				
		// The wait operation runs as the additional operation beside the current one.
		String wait = Preferences.getString(session.activityRef.get(), "purchase_wait_url_redirect_with_additional_msg");
		PurchaseWaitOperation pollingOperation = 
			new PurchaseWaitOperation(session.smsStatusCallback, session.transaction, false, wait);
		// The true flag selects the additional slot and leaves the result operation in the current
		// slot; ProcessingFlowStep and SuccessFlowStep later read this slot with
		// getOperation(true).
		session.setOperation(pollingOperation, true);
		
		pollingOperation.run();
	}

	@Override
	public void onFailed() {
		Logger.log("Failed to set Mobile data network. Notifying user to do it manually.");
		
		ManualInstructionOperation resultOperation = 
			new ManualInstructionOperation(session.redirectCallback, session.transaction);
			session.setCurrentOperation(resultOperation);
			resultOperation.run();
	}

	@Override
	public void onCanceled() {
		// A ResultMessageOperation that is already current is left showing, and no second one is
		// made.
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

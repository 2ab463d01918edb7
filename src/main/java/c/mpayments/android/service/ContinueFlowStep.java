/*
 * Listener that branches the purchase flow. Completion checks for a previous transaction, cancel
 * goes on with the normal flow after a network check, and failure shows a canceled,
 * nothing-charged message through failureCallback.
 */
package c.mpayments.android.service;

import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.geoip.ResultMessageOperation;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Preferences;

class ContinueFlowStep implements OperationListener {
	final PaymentService session;
	
	ContinueFlowStep(PaymentService serviceRef) {
		session = serviceRef;
	}
	
	@Override
	public void onCompleted() {
		session.checkPreviousTransaction();
	}

	@Override
	public void onFailed() {
		ResultMessageOperation o = new ResultMessageOperation(session.failureCallback, session.transaction);
		 
		// Title and body text come from string keys looked up against the activity held by the
		// session.
		String message = Preferences.getString(session.activityRef.get(), "purchase_canceled");
		
		String additionalMessage = Preferences.getString(session.activityRef.get(), "nothing_charged_note");
		
		 o.setTitle(message);
		 o.setMessage(additionalMessage);
		 
		session.setCurrentOperation(o);
		 o.run();
	}

	@Override
	public void onCanceled() {
		Logger.log("Continuing with normal purchase flow.");
   		session.checkNetworkAndProceed();
	}

}

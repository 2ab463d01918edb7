/*
 * Stops and clears both the current and the additional operation of a PaymentService when the user
 * cancels a dialog this listener is attached to.
 */
package c.mpayments.android.service;

import android.content.DialogInterface;

import com.zentarel.android.util.Logger;

/**
 * Handles possible cancellation of dialogs.
 */
class CancelDialogListener implements DialogInterface.OnCancelListener {
	
	final PaymentService owner;
	
	CancelDialogListener(PaymentService owner) {
		this.owner = owner;
	}

	
	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User canceled payment by pressing 'back' on the progress dialog.");
		// Each slot is checked first, so cancelling when nothing runs only logs.
		if (owner.getCurrentOperation() != null) {
			owner.getCurrentOperation().stop();
			owner.setCurrentOperation(null);
		}
		if (owner.getOperation(true) != null) {
			owner.getOperation(true).stop();
			owner.setOperation(null, true);
		}
	}
}

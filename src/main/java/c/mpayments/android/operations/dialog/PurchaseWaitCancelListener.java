/*
 * Lets Back dismiss the purchase wait dialog without stopping the worker.
 */
package c.mpayments.android.operations.dialog;

import android.content.DialogInterface;

import com.zentarel.android.util.Logger;

/**
 * Back on the wait dialog closes it, and the request goes on.
 */
class PurchaseWaitCancelListener implements DialogInterface.OnCancelListener {

    final PurchaseInstructionOperation operation;

    PurchaseWaitCancelListener(PurchaseInstructionOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.log("User clicked 'Back' button. Continue waiting ...", "GetPurchaseInstructionOperation");
        dialog.dismiss();
        // Clearing the reference lets PurchaseInstructionRunnable post message 5 again after a
        // later failed try, so the dialog can come back.
        this.operation.waitDialogRef = null;
        this.operation.waitDialogShown = false;
    }
}

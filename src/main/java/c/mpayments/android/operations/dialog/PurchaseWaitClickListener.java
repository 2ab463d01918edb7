/*
 * Handles the wait dialog's positive button: the dialog closes and the purchase request keeps
 * running.
 */
package c.mpayments.android.operations.dialog;

import android.view.View;

import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Logger;

/**
 * 'Wait' on the wait dialog: the request goes on.
 */
class PurchaseWaitClickListener implements View.OnClickListener {

    final PurchaseInstructionOperation operation;

    final OperationDialog dialog;

    PurchaseWaitClickListener(PurchaseInstructionOperation operation, OperationDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.log("User clicked 'Wait' button.", "GetPurchaseInstructionOperation");
        this.dialog.dismiss();
        // The same clearing as on Back: with a null reference, the worker may show the dialog
        // again once another try fails past the threshold.
        this.operation.waitDialogRef = null;
        this.operation.waitDialogShown = false;
    }
}

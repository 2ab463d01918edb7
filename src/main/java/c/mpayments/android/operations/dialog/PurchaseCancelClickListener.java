/*
 * Closes the wait dialog and stops the purchase operation when the user presses the dialog's
 * negative button.
 */
package c.mpayments.android.operations.dialog;

import android.view.View;

import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Logger;

/**
 * 'Cancel' on the wait dialog stops the request, which then reports that it was canceled.
 */
class PurchaseCancelClickListener implements View.OnClickListener {

    final PurchaseInstructionOperation operation;

    final OperationDialog dialog;

    PurchaseCancelClickListener(PurchaseInstructionOperation operation, OperationDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.log("User clicked 'Cancel' button.", "GetPurchaseInstructionOperation");
        this.dialog.dismiss();
        // waitDialogRef stays set, unlike in the 'Wait' and Back listeners, so
        // PurchaseInstructionRunnable sends no further message 5 while the operation stops.
        this.operation.waitDialogShown = false;
        this.operation.stop();
    }
}

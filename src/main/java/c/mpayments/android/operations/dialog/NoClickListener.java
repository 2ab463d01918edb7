/*
 * Handles the No button of the pending-transaction dialog. It clears dialogShown so recreate will
 * not show the dialog again, dismisses it and reports onCanceled to the operation's listener.
 */
package c.mpayments.android.operations.dialog;

import android.view.View;

import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Logger;

class NoClickListener implements View.OnClickListener {

    final PendingTransactionDialogOperation operation;

    final OperationDialog dialog;

    NoClickListener(PendingTransactionDialogOperation operation, OperationDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.log("User clicked 'No'", "ShowPendingTransactionDialogOperation" );
        // The flag is cleared before the dismiss, the same order the Yes and Back handlers use.
        this.operation.dialogShown=false;
        this.dialog.dismiss();
        Logger.log("Notifying handler with 'onCanceled()' signal.",
                   "ShowPendingTransactionDialogOperation" );
        this.operation.getListener().onCanceled();
    }
}

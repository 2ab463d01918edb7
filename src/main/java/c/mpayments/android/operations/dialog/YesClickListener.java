/*
 * Handles the Yes button of the pending-transaction dialog. It clears dialogShown so recreate will
 * not show the dialog again, dismisses it and reports onCompleted to the operation's listener.
 */
package c.mpayments.android.operations.dialog;

import android.view.View;

import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Logger;

class YesClickListener implements View.OnClickListener {

    final PendingTransactionDialogOperation operation;
    final OperationDialog dialog;

    YesClickListener(PendingTransactionDialogOperation operation, OperationDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.log("User clicked 'Yes'", "ShowPendingTransactionDialogOperation" );
        this.operation.dialogShown=false;
        this.dialog.dismiss();
        Logger.log("Notifying handler with 'onCompleted()' signal.",
                   "ShowPendingTransactionDialogOperation" );
        // Of the three dialog handlers, this is the only one that reports success.
        this.operation.getListener().onCompleted();
    }
}

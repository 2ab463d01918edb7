/*
 * Reacts to the pending-transaction dialog being cancelled, for example with the Back key. It
 * clears the operation's dialogShown flag, dismisses the dialog and reports onFailed, unlike the
 * No button, which reports onCanceled.
 */
package c.mpayments.android.operations.dialog;

import android.content.DialogInterface;

import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Logger;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final PendingTransactionDialogOperation operation;

    final OperationDialog dialog;

    DialogCancelListener(PendingTransactionDialogOperation operation, OperationDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Logger.log("User dismissed dialog by clicking 'Back' button",
                   "ShowPendingTransactionDialogOperation" );
        // Clearing the flag keeps recreate from showing the dialog again.
        this.operation.dialogShown = false;
        this.dialog.dismiss();
        Logger.log("Notifying handler with 'onFailed()' signal.",
                   "ShowPendingTransactionDialogOperation" );
        this.operation.getListener().onFailed();
    }
}

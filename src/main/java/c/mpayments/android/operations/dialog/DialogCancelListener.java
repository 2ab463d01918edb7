package c.mpayments.android.operations.dialog;

import android.content.DialogInterface;

import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Logger;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final PendingTransactionDialogOperation outer;

    final OperationDialog dialog;

    DialogCancelListener(PendingTransactionDialogOperation outer, OperationDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Logger.log("User dismissed dialog by clicking 'Back' button",
                   "ShowPendingTransactionDialogOperation" );
        this.outer.dialogShown = false;
        this.dialog.dismiss();
        Logger.log("Notifying handler with 'onFailed()' signal.",
                   "ShowPendingTransactionDialogOperation" );
        this.outer.getListener().onFailed();
    }
}

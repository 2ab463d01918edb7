package c.mpayments.android.operations.dialog;

import android.view.View;

import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Logger;

class YesClickListener implements View.OnClickListener {

    final PendingTransactionDialogOperation outer;
    final OperationDialog dialog;

    YesClickListener(PendingTransactionDialogOperation outer, OperationDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.log("User clicked 'Yes'", "ShowPendingTransactionDialogOperation" );
        this.outer.dialogShown=false;
        this.dialog.dismiss();
        Logger.log("Notifying handler with 'onCompleted()' signal.",
                   "ShowPendingTransactionDialogOperation" );
        this.outer.getListener().onCompleted();
    }
}

/*
 * Handles a Cancel click on a waiting operation's dialog. It dismisses the dialog, drops the
 * operation's weak reference to its wait dialog, marks the operation cancelled, destroys it and
 * only then reports onCanceled to the operation's listener.
 */
package c.mpayments.android.operations.dialog;

import android.view.View;

import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Logger;

class CancelClickListener implements View.OnClickListener {
    final WaitingOperation operation;

    final OperationDialog dialog;

    CancelClickListener(WaitingOperation operation, OperationDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.log("User clicked 'Cancel' button.", "ShowHtmlWidgetOperation" );
        this.dialog.dismiss();
        // Both checks are needed because the reference may already be null or its dialog may
        // already be collected.
        if (this.operation.waitDialog !=null && this.operation.waitDialog.get()!=null) {
            this.operation.waitDialog.clear();
            this.operation.waitDialog = null;
        }
        this.operation.cancelled=true;
        this.operation.destroy();
        this.operation.getListener().onCanceled();
    }
}

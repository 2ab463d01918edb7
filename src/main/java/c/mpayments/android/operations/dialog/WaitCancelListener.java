/*
 * Handles Back on a waiting operation's wait dialog. It dismisses the dialog, drops the
 * operation's weak reference to it and sets cancelled to false, so the wait continues.
 */
package c.mpayments.android.operations.dialog;

import android.content.DialogInterface;

import com.zentarel.android.util.Logger;

class WaitCancelListener implements DialogInterface.OnCancelListener  {

    final WaitingOperation operation;

    WaitCancelListener(WaitingOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Logger.log("User clicked 'Back' button. Continue waiting SMS ...", "ShowHtmlWidgetOperation");
        // It dismisses through the DialogInterface it is given, because it holds no dialog field
        // of its own.
        dialogInterface.dismiss();
        if (this.operation.waitDialog !=null && this.operation.waitDialog.get()!=null) {
            this.operation.waitDialog.clear();
            this.operation.waitDialog = null;
        }
        this.operation.cancelled = false;
    }
}

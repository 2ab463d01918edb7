/*
 * Handles the Wait button. It dismisses the dialog, clears the operation's weak reference to the
 * wait dialog when one is held, and sets cancelled to false so the operation keeps waiting.
 */
package c.mpayments.android.operations.dialog;

import android.view.View;

import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Logger;

class WaitClickListener implements View.OnClickListener {
    final WaitingOperation operation;

    final OperationDialog dialog;

    WaitClickListener(WaitingOperation operation, OperationDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.log("User clicked 'Wait' button. Continue waiting SMS ...", "ShowHtmlWidgetOperation");
        this.dialog.dismiss();
        if (this.operation.waitDialog !=null && this.operation.waitDialog.get()!=null) {
            this.operation.waitDialog.clear();
            this.operation.waitDialog = null;
        }
        // Unlike the Cancel handler, it neither destroys the operation nor notifies the listener.
        this.operation.cancelled = false;
    }
}

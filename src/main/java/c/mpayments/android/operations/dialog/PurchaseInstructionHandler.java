/*
 * Moves the purchase worker's results onto the main thread, where dialogs may be shown and the
 * listener may be called.
 */
package c.mpayments.android.operations.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import c.mpayments.android.operations.OperationListener;
import com.zentarel.android.dialog.OperationDialog;

import java.lang.ref.WeakReference;

/**
 * Takes PurchaseInstructionRunnable's messages on the main thread: 1 completed, 2 failed,
 * 4 canceled, 5 show the wait dialog.
 */
class PurchaseInstructionHandler extends Handler {

    final PurchaseInstructionOperation operation;

    PurchaseInstructionHandler(PurchaseInstructionOperation operation) {
        super(Looper.getMainLooper());
        this.operation = operation;
    }

    @Override
    public void handleMessage(Message message) {
        // Message 5 only opens the wait dialog and leaves the operation running; every other code
        // ends it.
        if (message.what == 5) {
            this.operation.waitDialogRef = new WeakReference(this.operation.createWaitDialog());
            ((OperationDialog) this.operation.waitDialogRef.get()).show();
            this.operation.waitDialogShown = true;
            return;
        }
        // Each ending code first clears the shown flag and dismisses the operation's dialogs, so
        // nothing stays on screen even when there is no listener or the code is not 1, 2 or 4.
        this.operation.waitDialogShown = false;
        this.operation.destroy();
        OperationListener listener = this.operation.getListener();
        if (listener == null) {
            return;
        }
        if (message.what == 1) {
            listener.onCompleted();
        } else if (message.what == 2) {
            listener.onFailed();
        } else if (message.what == 4) {
            listener.onCanceled();
        }
    }
}

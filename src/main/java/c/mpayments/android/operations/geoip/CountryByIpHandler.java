/*
 * Delivers the country lookup's results on the main thread, where the wait dialog may be opened
 * and the listener called.
 */
package c.mpayments.android.operations.geoip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zentarel.android.dialog.OperationDialog;
import c.mpayments.android.operations.OperationListener;

import java.lang.ref.WeakReference;

/**
 * Takes LookupRunnable's messages on the main thread: 1 completed (the session gets the country),
 * 2 failed, 4 canceled, 5 show the wait dialog.
 */
class CountryByIpHandler extends Handler {

    final CountryByIpOperation operation;

    CountryByIpHandler(CountryByIpOperation operation) {
        super(Looper.getMainLooper());
        this.operation = operation;
    }

    @Override
    public void handleMessage(Message message) {
        // Message 5 opens the wait dialog and leaves the lookup running; every other code ends the
        // operation.
        if (message.what == 5) {
            this.operation.waitDialog = new WeakReference(this.operation.createWaitDialog());
            ((OperationDialog) this.operation.waitDialog.get()).show();
            this.operation.waitDialogShown = true;
            return;
        }
        this.operation.waitDialogShown = false;
        // Dialogs are dismissed first, even when there is no listener or the code is unknown.
        this.operation.destroy();
        OperationListener listener = this.operation.getListener();
        if (listener == null) {
            return;
        }
        if (message.what == 1) {
            // The session gets the country only on completion, and before onCompleted, so the next
            // step can read it; with no listener, it is not stored.
            this.operation.getSession().setCountry(this.operation.countryCode);
            listener.onCompleted();
        } else if (message.what == 2) {
            listener.onFailed();
        } else if (message.what == 4) {
            listener.onCanceled();
        }
    }
}

/*
 * Starts a PurchaseInstructionRunnable on a new thread and manages a wait dialog that offers Wait
 * or Cancel. The constructor builds a PurchaseInstructionHandler around this operation and keeps
 * it in a package field. stop interrupts the thread and sets the cancelled flag that isCancelled
 * reports. recreate shows a fresh wait dialog when waitDialogShown is set, and destroy dismisses
 * the one still held.
 */
package c.mpayments.android.operations.dialog;

import android.os.Handler;

import c.mpayments.android.data.Session;
import com.zentarel.android.dialog.OperationDialog;
import c.mpayments.android.operations.BaseOperation;
import c.mpayments.android.operations.OperationListener;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Preferences;

import java.lang.ref.WeakReference;

public class PurchaseInstructionOperation extends BaseOperation {

    static final int MAX_WAIT_COUNT = 50;
    private static final String PATH = "/api/payment/1_2/transaction/";
    static final int RETRY_DELAY_MS = 2000;
    static final long WAIT_THRESHOLD_MS = 60000L;

    long startTime;

    Thread thread = null;
    /**
     * Set only by stop, and only if the thread was still alive at that moment.
     */
    private boolean cancelled = false;
    /**
     * Null when no wait dialog is held; the dialog itself may also be gone, so destroy checks
     * both.
     */
    WeakReference waitDialogRef = null;
    /**
     * recreate rebuilds the wait dialog only while this is true.
     */
    boolean waitDialogShown = false;
    Handler handler;

    public PurchaseInstructionOperation(OperationListener listener,
                                 Session session) {
        super(listener, session);
        handler = new PurchaseInstructionHandler(this);
    }

    final OperationDialog createWaitDialog() {
        Logger.log("Construction wait dialog.", "GetPurchaseInstructionOperation");
        OperationDialog dialog = new OperationDialog(getSession().getContext());
        // Wait and Cancel each get their own click listener with this operation and the dialog;
        // Back goes to PurchaseWaitCancelListener.
        dialog.setPositiveButton(Preferences.getString(getSession().getContext(), "wait"),
                                                       new PurchaseWaitClickListener(this, dialog));
        dialog.setNegativeButton(Preferences.getString(getSession().getContext(), "cancel"),
                                                       new PurchaseCancelClickListener(this, dialog));

        dialog.setOnCancelListener(new PurchaseWaitCancelListener(this));

        dialog.setTitle(Preferences.getString(getSession().getContext(), "continue_waiting"));
        dialog.setMessage(Preferences.getString(getSession().getContext(), "purchase_wait"));
        return dialog;
    }

    @Override
    public void stop() {
        Logger.log("Stopping.", "GetPurchaseInstructionOperation" );
        // If the thread was never started or has already ended, stop only logs and isCancelled
        // stays false.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            cancelled = true;
        }
    }

    @Override
    public void destroy() {
        Logger.log("Destroying.", "GetPurchaseInstructionOperation");
        if (this.waitDialogRef!=null && this.waitDialogRef.get()!=null) {
            Logger.log("Wait dialog is shown. Dismissing it...");
            // A dialog that is no longer showing is not dismissed, but its reference is still
            // dropped.
            if (((OperationDialog)this.waitDialogRef.get()).isShowing()) {
                ((OperationDialog)this.waitDialogRef.get()).dismiss();
            }
            this.waitDialogRef.clear();
            this.waitDialogRef = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void recreate() {
        Logger.log("Recreating.", "GetPurchaseInstructionOperation");
        if (this.waitDialogShown) {
            Logger.log("Wait dialog was shown. Recreating...", "GetPurchaseInstructionOperation");
            this.waitDialogRef = new WeakReference(createWaitDialog());
            ((OperationDialog)this.waitDialogRef.get()).show();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run() {
        // run returns at once; the work happens on the new thread, and stop uses the stored
        // reference to interrupt it.
        thread = new Thread(new PurchaseInstructionRunnable(this));
        thread.start();
    }



}

/*
 * Asks the user whether a pending purchase went through and turns the answer into a listener
 * signal. run builds and shows the dialog and sets dialogShown. The Yes, No and Back handlers
 * clear that flag and report onCompleted, onCanceled or onFailed. recreate builds and shows a new
 * dialog only while the flag is still set, and destroy dismisses whatever dialog the weak
 * reference still holds.
 */
package c.mpayments.android.operations.dialog;

import c.mpayments.android.data.Session;
import com.zentarel.android.dialog.OperationDialog;
import c.mpayments.android.operations.BaseOperation;
import c.mpayments.android.operations.OperationListener;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Preferences;

import java.lang.ref.WeakReference;

/**
 * This operation shows a dialog to user asking whether certain transaction was completed.
 */
public class PendingTransactionDialogOperation extends BaseOperation {

    /**
     * Held weakly, so it may be null or its dialog may be gone; destroy checks both before using
     * it.
     */
    private WeakReference dialogRef = null;
    /**
     * Set by run and cleared by each of the three dialog handlers; recreate reads it to decide
     * whether to show the dialog again.
     */
    boolean dialogShown=false;

    public PendingTransactionDialogOperation(OperationListener listener,
                                      Session session) {
        super(listener, session);
    }

    /**
     * Three outcomes: Yes reports onCompleted, No reports onCanceled, Back reports onFailed.
     */
    private OperationDialog createDialog() {
        // Every title, message and button label is looked up in Preferences by key against the
        // session's context.
        OperationDialog dialog = new OperationDialog(getSession().getContext());
        dialog.setTitle(Preferences.getString(getSession().getContext(), "check_last_purchase"));
        dialog.setMessage(Preferences.getString(getSession().getContext(), "pending_purchase_message"));
        dialog.setPositiveButton(Preferences.getString(getSession().getContext(), "yes"), new YesClickListener(this, dialog) );
        dialog.setNegativeButton(Preferences.getString(getSession().getContext(), "no"), new NoClickListener(this, dialog) );
        dialog.setOnCancelListener(new DialogCancelListener(this, dialog ) );
        return dialog;
    }

    @Override
    public void stop() {
        Logger.log("Stopping.", "ShowPendingTransactionDialogOperation" );
    }

    @Override
    public void destroy() {
        Logger.log("Destroying.", "ShowPendingTransactionDialogOperation" );
        if (this.dialogRef != null && this.dialogRef.get()!=null) {
            if (((OperationDialog)this.dialogRef.get()).isShowing()) {
                ((OperationDialog)this.dialogRef.get()).dismiss();
            }
            // Clearing and nulling the reference makes a second destroy call do nothing.
            this.dialogRef.clear();
            this.dialogRef = null;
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
        Logger.log("Recreating.", "ShowPendingTransactionDialogOperation" );
        if (this.dialogShown) {
            this.dialogRef = new WeakReference(createDialog());
            ((OperationDialog)this.dialogRef.get()).show();
        }
    }


    @Override
    public void run() {
        this.dialogRef = new WeakReference(createDialog());
        ((OperationDialog)this.dialogRef.get()).show();
        // The flag is set only after show, so recreate brings back only a dialog that run
        // displayed.
        this.dialogShown=true;
    }


}

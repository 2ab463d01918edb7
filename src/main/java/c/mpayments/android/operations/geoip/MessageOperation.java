/*
 * Shows a titled message dialog and turns the user's answer into one listener call. run() marks
 * the dialog as shown and builds it. 'OK' reports completion, the optional negative button reports
 * cancelation, and Back depends on whether a cancel text exists. The dialog is held only weakly:
 * the shown flag lets recreate() build a fresh dialog after the activity is recreated, and
 * destroy() dismisses the current one.
 */
package c.mpayments.android.operations.geoip;

import android.content.DialogInterface;
import android.view.View;

import c.mpayments.android.data.Session;
import c.mpayments.android.operations.BaseOperation;
import c.mpayments.android.operations.OperationListener;
import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Preferences;

import java.lang.ref.WeakReference;

/**
 * Shows a message with a title. 'OK' or Back closes it, and the listener hears onCompleted; with a
 * cancel text set, a second button and Back report onCanceled instead.
 */
public abstract class MessageOperation extends BaseOperation {

    private String title = null;

    private String message = null;

    /**
     * Null means only the 'OK' button. Subclasses set it in their constructors, before run(),
     * because show() reads it while building the dialog.
     */
    protected String cancelText = null;

    private WeakReference dialogRef = null;

    /**
     * True from run() until end(), so recreate() rebuilds only a dialog the user has not answered
     * yet.
     */
    private boolean dialogShown = false;

    protected MessageOperation(OperationListener listener, Session session) {
        super(listener, session);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        dialogShown = true;
        show();
    }

    private void show() {
        final OperationDialog dialog = new OperationDialog(getSession().getContext());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(Preferences.getString(getSession().getContext(), "ok"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                end(dialog, true);
            }
        });
        if (cancelText != null) {
            dialog.setNegativeButton(cancelText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    end(dialog, false);
                }
            });
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Back counts as completion only when there is no cancel button. With cancelText
                // null it reports onCompleted; otherwise it reports onCanceled.
                end(dialog, cancelText == null);
            }
        });
        dialogRef = new WeakReference(dialog);
        dialog.show();
    }

    private void end(OperationDialog dialog, boolean completed) {
        // Clears the flag before dismissing, so a later recreate() does not show the answered
        // message again. With no listener, the dialog just closes.
        dialogShown = false;
        dialog.dismiss();
        if (getListener() != null) {
            if (completed) {
                getListener().onCompleted();
            } else {
                getListener().onCanceled();
            }
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
        if (dialogRef != null && dialogRef.get() != null) {
            ((OperationDialog) dialogRef.get()).dismiss();
            dialogRef = null;
        }
    }

    @Override
    public void recreate() {
        if (dialogShown) {
            show();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}

/*
 * Waits on the main thread for the payment's confirming SMS, through a receiver registered for
 * this run only, and shows the payment page beside it when there is one. A self-reposting timer on
 * the same handler offers the wait dialog each time WAIT_THRESHOLD_MS passes with no dialog kept.
 * end() is the single switch that stops both the timer and the receiver, and stop() reports only
 * when end() found the receiver still registered. The pageShown flag and the waitDialog reference
 * outlive destroy(), so that recreate() can rebuild both in a new activity.
 */
package c.mpayments.android.operations.dialog;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import c.mpayments.android.data.Session;
import c.mpayments.android.data.model.PaymentResponse;
import c.mpayments.android.operations.BaseOperation;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.SmsReceiver;
import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Preferences;

import java.lang.ref.WeakReference;

/**
 * Shows the page that the payment API gave (an HTML widget), if any, and waits for the SMS from the
 * payment's sender number (or its SMS number). It completes when the SMS comes. Every 60000 ms
 * without it, a dialog asks whether to go on waiting; its 'Cancel' cancels the operation, and so
 * does stop() while the SMS is awaited. After destroy() the wait dialog's reference stays, so that
 * recreate() shows it again.
 */
public class WaitingOperation extends BaseOperation {

    private static final long WAIT_THRESHOLD_MS = 60000L;

    /**
     * Package-private so the listeners of the wait dialog can read and write these fields.
     */
    WeakReference waitDialog = null;

    boolean cancelled = false;

    private WeakReference pageDialog = null;

    /**
     * Tells recreate() whether to rebuild the page; it is cleared when the user cancels the page
     * or the SMS arrives.
     */
    private boolean pageShown = false;

    /**
     * Set by run() and cleared only by end(), so it doubles as the flag that the SMS is still
     * awaited.
     */
    private SmsReceiver receiver = null;

    /**
     * A main-looper handler for the timer and for stop()'s deferred onCanceled, so both run on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable threshold = new Runnable() {
        @Override
        public void run() {
            // A dialog that is still open, or one whose reference is kept for recreate(), holds
            // back a new one; the timer is reposted either way.
            if (waitDialog == null) {
                showWaitDialog();
            }
            handler.postDelayed(this, WAIT_THRESHOLD_MS);
        }
    };

    public WaitingOperation(OperationListener listener, Session session) {
        super(listener, session);
    }

    @Override
    public void run() {
        PaymentResponse payment = getSession().getPaymentResponse();
        // A missing or empty sender number falls back to the SMS number.
        String sender = !TextUtils.isEmpty(payment.getSmsSenderNumber()) ? payment.getSmsSenderNumber() : payment.getSmsNumber();
        Logger.log("Waiting for an SMS from " + sender + ".", "ShowHtmlWidgetOperation");
        receiver = new SmsReceiver(sender) {
            @Override
            protected void received(String text) {
                // Order matters. end() stops the timer and unregisters first, so no wait dialog
                // opens during teardown, and the flags are then cleared so that a later recreate()
                // shows nothing.
                end();
                destroy();
                pageShown = false;
                waitDialog = null;
                if (getListener() != null) {
                    getListener().onCompleted();
                }
            }
        };
        receiver.register(getSession().getContext());
        pageShown = payment.getHtml() != null;
        if (pageShown) {
            showPage();
        }
        handler.postDelayed(threshold, WAIT_THRESHOLD_MS);
    }

    private void showPage() {
        OperationDialog dialog = new OperationDialog(getSession().getContext());
        WebView page = new WebView(getSession().getContext());
        page.setOnTouchListener(new FocusOnTouchListener(this));
        page.loadData(getSession().getPaymentResponse().getHtml(), "text/html", "UTF-8");
        dialog.setView(page);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Canceling the page keeps the wait for the SMS going; it only stops recreate()
                // from showing the page again.
                pageShown = false;
            }
        });
        pageDialog = new WeakReference(dialog);
        dialog.show();
    }

    private void showWaitDialog() {
        OperationDialog dialog = new OperationDialog(getSession().getContext());
        dialog.setTitle(Preferences.getString(getSession().getContext(), "continue_waiting"));
        dialog.setMessage(Preferences.getString(getSession().getContext(), "purchase_wait"));
        dialog.setPositiveButton(Preferences.getString(getSession().getContext(), "wait"), new WaitClickListener(this, dialog));
        dialog.setNegativeButton(Preferences.getString(getSession().getContext(), "cancel"), new CancelClickListener(this, dialog) {
            @Override
            public void onClick(View view) {
                // end() runs before the shared cancel handling, so the timer and receiver are gone
                // and a later stop() reports nothing more.
                end();
                super.onClick(view);
            }
        });
        dialog.setOnCancelListener(new WaitCancelListener(this));
        waitDialog = new WeakReference(dialog);
        dialog.show();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void stop() {
        if (end()) {
            // Posted rather than called, so the listener hears onCanceled on the main thread after
            // stop() returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getListener() != null) {
                        getListener().onCanceled();
                    }
                }
            });
        }
    }

    /**
     * Stops waiting for the SMS; true if it was still awaited.
     */
    private boolean end() {
        // The timer is removed even when the receiver is already gone, so end() can be called
        // again; only the first call after run() returns true.
        handler.removeCallbacks(threshold);
        if (receiver == null) {
            return false;
        }
        receiver.unregister();
        receiver = null;
        return true;
    }

    @Override
    public void destroy() {
        if (pageDialog != null && pageDialog.get() != null) {
            ((OperationDialog) pageDialog.get()).dismiss();
            pageDialog = null;
        }
        if (waitDialog != null && waitDialog.get() != null) {
            ((OperationDialog) waitDialog.get()).dismiss();
        }
    }

    @Override
    public void recreate() {
        if (pageShown) {
            showPage();
        }
        if (waitDialog != null) {
            showWaitDialog();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}

/*
 * Polls the payment API for one transaction's status on a background thread and reports the
 * outcome on the main thread to an OutcomeListener. run() picks the transaction and starts the
 * worker. poll() loops with a pause after each request. Each result goes through post(), which
 * runs on the main looper and either opens the wait dialog or closes the dialog and calls the
 * listener. The worker and the main thread share completed, startTime and waitDialog. stop()
 * interrupts the worker, which then reports cancelation.
 */
package c.mpayments.android.operations.geoip;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.data.Session;
import c.mpayments.android.data.model.TransactionResponse;
import c.mpayments.android.operations.BaseOperation;
import c.mpayments.android.operations.OutcomeListener;
import c.mpayments.android.operations.RequestOperation;
import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Constants;
import com.zentarel.android.util.HttpClient;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Preferences;
import com.zentarel.android.util.TransactionStore;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls the status of the session's transaction, or of the first stored one when the session has
 * none, every 2000 ms, at most 50 times. Paid is a success; a pending status ends the polling as
 * pending only once the device's part is completed (setCompleted), or at the last poll; any other
 * status, or an unknown transaction, is a failure. After 60000 ms a dialog with the given text asks
 * whether to go on waiting; 'Wait' there waits 60000 ms again, and 'Cancel', or stop(), ends in
 * onCancel.
 */
public class PurchaseWaitOperation extends BaseOperation {

    /**
     * With 50 polls and a 2000 ms pause after each, the loop runs at least 100 s before it gives
     * up as pending.
     */
    private static final int MAX_POLL_COUNT = 50;
    private static final long POLL_DELAY_MS = 2000L;
    /**
     * Time since startTime after which the user is asked whether to keep waiting. 'Wait' resets
     * startTime, so the question comes back after another 60000 ms.
     */
    private static final long WAIT_THRESHOLD_MS = 60000L;
    private static final String TAG = "PurchaseWaitOperation";

    private final OutcomeListener outcomeListener;

    /**
     * Volatile because setCompleted() is called from another thread than the polling loop that
     * reads it.
     */
    private volatile boolean completed;

    private final String waitText;

    private Thread thread = null;

    private WeakReference waitDialog = null;

    private boolean waitDialogShown = false;

    /**
     * Written by the wait dialog's cancel listener on the main thread and read by the worker,
     * hence volatile.
     */
    private volatile long startTime;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public PurchaseWaitOperation(OutcomeListener listener, Session session, boolean completed, String waitText) {
        // The base listener is null: this operation reports through outcomeListener alone.
        super(null, session);
        this.outcomeListener = listener;
        this.completed = completed;
        this.waitText = waitText;
    }

    /**
     * The device has done its part (the reply SMS came, the user is back from the payment page): a
     * pending status now ends the polling.
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Override
    public void run() {
        // With no transaction in the session, the first stored response is adopted. If none is
        // stored, the id stays null.
        if (getSession().getTransactionId() == null) {
            ArrayList<PurchaseResponse> stored = TransactionStore.getTransactionResponses(getSession());
            if (stored != null && !stored.isEmpty()) {
                getSession().saveResponse(stored.get(0));
                getSession().setTransactionId(stored.get(0).getTransactionId());
            }
        }
        startTime = SystemClock.uptimeMillis();
        // The URL is built once here, so every poll asks about the transaction chosen above.
        final String url = RequestOperation.api("transaction/" + RequestOperation.encode(getSession().getTransactionId()));
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                poll(url);
            }
        });
        thread.start();
    }

    private void poll(String url) {
        for (int i = 0; i < MAX_POLL_COUNT; i++) {
            try {
                String body = new HttpClient(getSession().getContext(), url).execute();
                // Thread.interrupted() also clears the flag. An interrupt during the request is
                // caught here, one during the pause by the catch below, and both report
                // cancelation.
                if (Thread.interrupted()) {
                    post(0);
                    return;
                }
                // An empty body is a final failure, not a retry. Only IOException and
                // JSONException fall through to the next poll.
                if (body == null) {
                    post(3);
                    return;
                }
                TransactionResponse answer = new TransactionResponse(new JSONObject(body));
                getSession().setTransactionResponse(answer);
                if (Constants.TRANSACTION_STATUS_COMPLETED.equals(answer.getStatus())) {
                    post(1);
                    return;
                }
                if (!Constants.TRANSACTION_STATUS_PENDING.equals(answer.getStatus())) {
                    post(3);
                    return;
                }
                // A pending status ends the loop only after setCompleted(true); otherwise polling
                // goes on.
                if (completed) {
                    post(2);
                    return;
                }
            } catch (IOException e) {
                Logger.log("Status request failed: " + e.getMessage(), TAG);
            } catch (JSONException e) {
                Logger.log("Cannot read the status: " + e.getMessage(), TAG);
            }
            try {
                Thread.sleep(POLL_DELAY_MS);
            } catch (InterruptedException e) {
                post(0);
                return;
            }
            // Checked after each pause once the threshold is passed. waitDialog stays non-null
            // while the dialog is open, so polls made then do not ask for it again.
            if (SystemClock.uptimeMillis() - startTime >= WAIT_THRESHOLD_MS && waitDialog == null) {
                post(5);
            }
        }
        // All 50 polls ended without a final status, so the result is pending.
        post(2);
    }

    /**
     * Hands a result to the main thread: 0 canceled, 1 paid, 2 pending, 3 failed, 5 show the wait
     * dialog.
     */
    private void post(final int what) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Code 5 only opens the dialog, and polling goes on. Every other code is final, so
                // the dialog is removed before the listener hears the result.
                if (what == 5) {
                    waitDialogShown = true;
                    showWaitDialog();
                    return;
                }
                waitDialogShown = false;
                destroy();
                if (what == 0) {
                    outcomeListener.onCancel();
                } else if (what == 1) {
                    outcomeListener.onSuccess();
                } else if (what == 2) {
                    outcomeListener.onPending();
                } else {
                    outcomeListener.onFailure();
                }
            }
        });
    }

    private void showWaitDialog() {
        final OperationDialog dialog = new OperationDialog(getSession().getContext());
        dialog.setTitle(Preferences.getString(getSession().getContext(), "continue_waiting"));
        dialog.setMessage(waitText);
        dialog.setPositiveButton(Preferences.getString(getSession().getContext(), "wait"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() runs the cancel listener, which resets startTime, so 'Wait' and Back
                // both mean waiting another 60000 ms.
                dialog.cancel();
            }
        });
        dialog.setNegativeButton(Preferences.getString(getSession().getContext(), "cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // 'Cancel' also interrupts the worker, which then posts 0, and the listener hears
                // onCancel.
                stop();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Logger.log("Continue waiting ...", TAG);
                waitDialogShown = false;
                waitDialog = null;
                startTime = SystemClock.uptimeMillis();
            }
        });
        waitDialog = new WeakReference(dialog);
        dialog.show();
    }

    @Override
    public void stop() {
        // Only interrupts the worker. The result comes back through post(0) from the worker, not
        // from here. If the thread has ended, nothing happens.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
    }

    @Override
    public void destroy() {
        if (waitDialog != null && waitDialog.get() != null) {
            ((OperationDialog) waitDialog.get()).dismiss();
            waitDialog = null;
        }
    }

    @Override
    public void recreate() {
        if (waitDialogShown) {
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

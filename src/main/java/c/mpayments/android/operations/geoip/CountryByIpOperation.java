/*
 * Looks up the device's country from its IP address on a background thread while a progress dialog
 * is up. run shows the progress dialog and starts a LookupRunnable, which fills startTime, client
 * and countryCode and posts numbered messages to the CountryByIpHandler built in the constructor.
 * Once the lookup passes its wait threshold, the runnable asks for a wait dialog offering Wait or
 * Cancel. stop interrupts the thread and sets the cancelled flag, and destroy dismisses any
 * dialogs still held.
 */
package c.mpayments.android.operations.geoip;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.widget.TextView;

import c.mpayments.android.data.Session;
import com.zentarel.android.dialog.OperationDialog;
import c.mpayments.android.operations.BaseOperation;
import c.mpayments.android.operations.OperationListener;
import com.zentarel.android.util.ArabicText;
import com.zentarel.android.util.Constants;
import com.zentarel.android.util.FontLoader;
import com.zentarel.android.util.HttpTransport;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Preferences;

import java.lang.ref.WeakReference;

/**
 * Class responsible for looking up country by current IP address
 */
public class CountryByIpOperation extends BaseOperation {

    /**
     * Upper bound on lookup attempts, in the loop of LookupRunnable.
     */
    static final int MAX_RETRY_COUNT = 5;
    private static final String TRANSACTION_PATH = "/api/payment/1_2/transaction/";
    /**
     * The address LookupRunnable requests; the reply goes to
     * PurchaseResponseJson.parseCountryCode.
     */
    static final String IP_LOOKUP_URL = "http://api.payvendor.example/ipgeo/lookup/me";
    /**
     * The pause between LookupRunnable's attempts, in milliseconds.
     */
    static final int RETRY_DELAY_MS = 2000;
    /**
     * Measured from startTime; past 30000 ms, LookupRunnable requests the wait dialog while
     * waitDialog is still null.
     */
    static final long WAIT_THRESHOLD_MS = 30000L;
    private static final String TAG = "GetCountryByIpOperation";
    /**
     * Set by LookupRunnable when it begins, in milliseconds since the epoch.
     */
    long startTime;

    /**
     * Created by LookupRunnable on the background thread, not here.
     */
    HttpTransport client;

    Thread thread = null;
    /**
     * Set only by stop, and only when the thread was still alive.
     */
    private boolean cancelled = false;
    WeakReference progressDialog = null;
    /**
     * Stays null until a wait dialog is created; LookupRunnable reads it so it does not ask for
     * the wait dialog when one is already set.
     */
    WeakReference waitDialog = null;
    boolean waitDialogShown = false;
    /**
     * Filled by LookupRunnable; it stays null until a response yields a code.
     */
    String countryCode = null;
    Handler handler;

    public CountryByIpOperation(OperationListener listener,
                         Session session) {
        super(listener, session);
        handler = new CountryByIpHandler(this);
        // ProgressDialog.show displays the dialog as it creates it, so it appears as soon as the
        // operation is constructed.
        this.progressDialog = new WeakReference(createProgressDialog());
    }

    final OperationDialog createWaitDialog() {
        Logger.log("Construction wait dialog.", TAG);
        OperationDialog dialog = new OperationDialog(getSession().getContext());
        dialog.setPositiveButton(Preferences.getString(getSession().getContext(), "wait"), new CountryWaitClickListener(this, dialog));
        dialog.setNegativeButton(Preferences.getString(getSession().getContext(), "cancel"), new CountryCancelClickListener(this, dialog));
        dialog.setOnCancelListener(new CountryWaitCancelListener(this));
        dialog.setTitle(Preferences.getString(getSession().getContext(), "continue_waiting"));
        dialog.setMessage(Preferences.getString(getSession().getContext(), "purchase_wait"));
        return dialog;
    }

    private Dialog createProgressDialog() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        String rightToLeft = Preferences.getString(getSession().getContext(), "right_to_left");
        boolean arabic = "true".equalsIgnoreCase(rightToLeft);

        Dialog dialog = null;
        // The Arabic path is taken only below Honeycomb and only when right_to_left equals "true"
        // in any case; every other case uses the plain message.
        if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB && arabic) {
            // The last two arguments make the progress indeterminate and not cancelable, and the
            // message is reshaped by ArabicText before it is shown.
            dialog = ProgressDialog.show(session.getContext(), "",
                    ArabicText.reshape(Preferences.getString(getSession().getContext(),
                                                             "processing_please_wait")), true,
                                                                                        false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new ProgressCancelListener(this));
            Typeface customTypeface = FontLoader.load(getSession().getContext(), Constants.ARABIC_FONT_FILE);
            ArabicText.setFont(customTypeface);
            // The platform message view is fetched so that it can be drawn in the loaded Arabic
            // font as well.
            TextView text = dialog.findViewById(android.R.id.message);
            text.setTypeface(customTypeface);
        }
        else {
            dialog = ProgressDialog.show(session.getContext(),
                    "",
                    Preferences.getString(getSession().getContext(), "processing_please_wait"),
                    true, false);
            dialog.setCanceledOnTouchOutside(false);
            // The cancel listener is attached on both paths, so a cancelled progress dialog
            // reaches ProgressCancelListener either way.
            dialog.setOnCancelListener(new ProgressCancelListener(this));
        }
        return dialog;
    }

    @Override
    public void stop() {
        Logger.log("Stopping.", TAG );
        // When there is no thread, or it has already finished, stop only logs.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            cancelled = true;
        }
    }

    @Override
    public void destroy() {
        Logger.log("Destroying.", TAG);
        // The progress reference is dropped only if its dialog is still showing; a hidden one
        // keeps its reference.
        if (this.progressDialog!=null && this.progressDialog.get()!=null &&
            ((Dialog)this.progressDialog.get()).isShowing()) {
            ((Dialog)this.progressDialog.get()).dismiss();
            this.progressDialog.clear();
            this.progressDialog = null;
        }
        if (this.waitDialog!=null && this.waitDialog.get()!=null) {
            Logger.log("Wait dialog is shown. Dismissing it...");
            if (((OperationDialog)this.waitDialog.get()).isShowing()) {
                ((OperationDialog)this.waitDialog.get()).dismiss();
            }
            // The wait dialog reference is dropped whether or not its dialog was still showing.
            this.waitDialog.clear();
            this.waitDialog = null;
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
        Logger.log("Recreating.", TAG);
        // Only the wait dialog is rebuilt here; the progress dialog is not recreated.
        if (this.waitDialogShown) {
            Logger.log("Wait dialog was shown. Recreating...", TAG);
            this.waitDialog = new WeakReference(createWaitDialog());
            ((OperationDialog)this.waitDialog.get()).show();
        }
    }
    public boolean isCancelled() {
        return cancelled;
    }
    @Override
    public void run() {
        // The thread is created before show and started after it, so the runnable starts only once
        // the progress dialog has been shown.
        thread = new Thread(new LookupRunnable(this));
        ((Dialog)this.progressDialog.get()).show();
        thread.start();
    }



}

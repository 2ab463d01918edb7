/*
 * Collects one value in a dialog, either a phone number or a PIN as the pin flag says, checks it,
 * and sends it to the payment API for the session's transaction. run() shows the dialog. A valid
 * 'OK' closes it and starts the inherited request, whose URL comes from url() and whose answer is
 * judged in answered(). The dialog is held weakly. dialogShown lets recreate() rebuild it until
 * the user answers, and destroy() dismisses it.
 */
package c.mpayments.android.operations.geoip;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import c.mpayments.android.data.Session;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.RequestOperation;
import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Constants;
import com.zentarel.android.util.Preferences;
import com.zentarel.android.util.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Asks the user for the phone number that the PIN goes to, or, as a PIN operation, for the PIN that
 * came, and hands it to the payment API for the session's transaction. It completes when the payment
 * API takes it, fails when it refuses it, and is canceled by 'Cancel' or Back.
 */
public class PinOperation extends RequestOperation {

    /**
     * True asks for the PIN, false for a phone number. It picks the keyboard, the texts, the check
     * in check() and the request path in url().
     */
    private final boolean pin;

    /**
     * The checked entry, set by the 'OK' handler before the request starts; url() puts it in the
     * query string.
     */
    private String input = null;

    private WeakReference dialogRef = null;

    private boolean dialogShown = false;

    public PinOperation(OperationListener listener, Session session) {
        this(listener, session, false);
    }

    public PinOperation(OperationListener listener, Session session, boolean pin) {
        super(listener, session);
        this.pin = pin;
    }

    @Override
    public void run() {
        dialogShown = true;
        show();
    }

    private void show() {
        Context context = getSession().getContext();
        final OperationDialog dialog = new OperationDialog(context);
        final EditText edit = new EditText(context);
        edit.setInputType(pin ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_PHONE);
        dialog.setTitle(Preferences.getString(context, pin ? "enter_pin" : "enter_phone_number"));
        dialog.setView(edit);
        dialog.setPositiveButton(Preferences.getString(context, "ok"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                input = check(edit.getText().toString());
                // An invalid entry keeps the dialog open and shows an error message. Only a valid
                // one closes it and sends the request.
                if (input == null) {
                    dialog.setMessage(Preferences.getString(getSession().getContext(), pin ? "invalid_pin" : "invalid_phone_number"));
                    return;
                }
                dialogShown = false;
                dialog.dismiss();
                // Calls the inherited run() through the outer class, because this class's own
                // run() would show the dialog again instead of sending the request.
                PinOperation.super.run();
            }
        });
        dialog.setNegativeButton(Preferences.getString(context, "cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses cancel() rather than dismiss() so the cancel listener below runs and
                // reports onCanceled, the same as Back.
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogShown = false;
                if (getListener() != null) {
                    getListener().onCanceled();
                }
            }
        });
        dialogRef = new WeakReference(dialog);
        dialog.show();
    }

    /**
     * The PIN, or the number in international form, or null when the user's text is none.
     */
    private String check(String text) {
        if (pin) {
            // A PIN is only trimmed and length-checked. For example, " 1234 " becomes "1234" if
            // Utils.isValidLength accepts it.
            return Utils.isValidLength(text.trim()) ? text.trim() : null;
        }
        String digits = Utils.extractDigits(text);
        if (!Utils.isValidPhoneNumber(digits)) {
            return null;
        }
        String msisdn = Utils.normalizeMsisdn(digits);
        // Falls back to the bare digits when normalization gives null.
        return msisdn != null ? msisdn : digits;
    }

    @Override
    protected String url() {
        return api("transaction/" + encode(getSession().getTransactionId())
                + (pin ? "/pin?pin=" : "/msisdn?msisdn=") + encode(input));
    }

    @Override
    protected void answered(JSONObject answer) {
        // A missing status is treated as the error status, so only an answer carrying some other
        // status counts as success.
        report(!Constants.PAYMENT_STATUS_ERROR.equals(answer.optString("status", Constants.PAYMENT_STATUS_ERROR)));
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
}

/*
 * Reuses its parent's request for the offered product but judges the answer differently. The offer
 * is stored in the session, and its prices are shown as a list. A pick writes that amount into the
 * request, Back reports onCanceled, and an empty list fails at once. The dialogShown flag lets
 * recreate() rebuild the list in a new activity from the prices still held in the session.
 */
package c.mpayments.android.operations.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import c.mpayments.android.data.Session;
import c.mpayments.android.data.model.PaymentInfo;
import c.mpayments.android.data.model.Price;
import c.mpayments.android.operations.OperationListener;
import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Preferences;
import com.zentarel.android.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * For a request without a price: asks the payment API for the prices that it offers, and lets the
 * user pick one, which becomes the request's price. It completes with the pick, is canceled by Back,
 * and fails when nothing is offered.
 */
public class ConfirmationDialogOperation extends ProcessingDialogOperation {

    /**
     * A weak reference, so the operation does not keep the dialog alive; destroy() dismisses it
     * only while it can still be reached.
     */
    private WeakReference dialogRef = null;

    /**
     * Set when the prices are shown and cleared by a pick or Back; destroy() leaves it set, which
     * is what lets recreate() show the list again.
     */
    private boolean dialogShown = false;

    public ConfirmationDialogOperation(OperationListener listener, Session session) {
        super(listener, session);
    }

    @Override
    protected void answered(JSONObject answer) {
        getSession().setProduct(new PaymentInfo(answer));
        // The session's product is already replaced here, so even a failed step leaves the empty
        // offer in the session.
        if (getSession().getProduct().getPrices().isEmpty()) {
            report(false);
            return;
        }
        dialogShown = true;
        show();
    }

    private void show() {
        // The labels follow the order of the prices, so a click position indexes straight back
        // into this list: with two prices, position 1 picks the second, and its amount becomes the
        // request's price.
        final List prices = getSession().getProduct().getPrices();
        List labels = new ArrayList();
        for (int i = 0; i < prices.size(); i++) {
            labels.add(Utils.formatPriceLabel((Price) prices.get(i)));
        }
        final OperationDialog dialog = new OperationDialog(getSession().getContext());
        dialog.setTitle(Preferences.getString(getSession().getContext(), "choose_price"));
        dialog.setItems(labels, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                dialogShown = false;
                dialog.dismiss();
                getSession().getRequest().setPrice(Double.valueOf(((Price) prices.get(position)).getAmount()));
                report(true);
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

package c.mpayments.android.operations.dialog;

import c.mpayments.android.data.Session;
import c.mpayments.android.data.model.PaymentInfo;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.RequestOperation;
import com.zentarel.android.util.Constants;
import com.zentarel.android.util.Utils;

import org.json.JSONObject;

/**
 * While the session's progress dialog shows, asks the payment API for the product and the prices
 * that it offers the user's operator or country. It completes when the requested price is one of
 * them, and fails otherwise.
 */
public class ProcessingDialogOperation extends RequestOperation {

    public ProcessingDialogOperation(OperationListener listener, Session session) {
        super(listener, session);
    }

    @Override
    protected String url() {
        return api(Constants.ACTION_GET_ALL + "?" + offerQuery(getSession()));
    }

    @Override
    protected void answered(JSONObject answer) {
        PaymentInfo product = new PaymentInfo(answer);
        getSession().setProduct(product);
        Double price = getSession().getRequest().getPrice();
        report(Utils.findPriceIndex(price, product) >= 0 || Utils.findAltPriceIndex(price, product) >= 0);
    }
}

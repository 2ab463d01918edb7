package c.mpayments.android.operations.geoip;

import c.mpayments.android.data.Session;
import c.mpayments.android.data.model.TransactionResponse;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.RequestOperation;
import com.zentarel.android.util.Constants;

import org.json.JSONObject;

/**
 * Asks the payment API once for the status of a transaction. It completes while the transaction is
 * open and unpaid (pending), and fails on any other status or none; the session keeps the answer.
 */
public class TransactionStatusOperation extends RequestOperation {

    private final String transactionId;

    public TransactionStatusOperation(OperationListener listener, Session session, String transactionId) {
        super(listener, session);
        this.transactionId = transactionId;
    }

    @Override
    protected String url() {
        return api("transaction/" + encode(transactionId));
    }

    @Override
    protected void answered(JSONObject answer) {
        getSession().setTransactionResponse(new TransactionResponse(answer));
        report(Constants.TRANSACTION_STATUS_PENDING.equals(getSession().getTransactionResponse().getStatus()));
    }
}

package c.mpayments.android.operations.geoip;

import c.mpayments.android.data.Session;
import c.mpayments.android.operations.OperationListener;

/**
 * The message that ends a purchase, or a step of it: what happened, and what was charged.
 */
public class ResultMessageOperation extends MessageOperation {

    public ResultMessageOperation(OperationListener listener, Session session) {
        super(listener, session);
    }
}

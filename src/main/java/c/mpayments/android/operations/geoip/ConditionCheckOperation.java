package c.mpayments.android.operations.geoip;

import c.mpayments.android.conditions.PaymentCondition;
import c.mpayments.android.data.Session;
import c.mpayments.android.operations.OperationListener;
import com.zentarel.android.util.Preferences;

/**
 * Tells the user which condition of the device keeps the purchase from starting. Closing the
 * message completes the operation.
 */
public class ConditionCheckOperation extends MessageOperation {

    public ConditionCheckOperation(PaymentCondition condition, OperationListener listener, Session session) {
        super(listener, session);
        setTitle(Preferences.getString(session.getContext(), "purchase_unsuccessfull"));
        setMessage(condition.getDescription() + "\n" + Preferences.getString(session.getContext(), "nothing_charged_note"));
    }
}

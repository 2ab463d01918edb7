package c.mpayments.android.operations.geoip;

import c.mpayments.android.data.Session;
import c.mpayments.android.operations.OperationListener;
import com.zentarel.android.util.Preferences;

/**
 * Asks the user to switch to the mobile network by hand, when the payment page needs it. 'OK'
 * completes the operation; 'Cancel' or Back cancels it.
 */
public class ManualInstructionOperation extends MessageOperation {

    public ManualInstructionOperation(OperationListener listener, Session session) {
        super(listener, session);
        setTitle(Preferences.getString(session.getContext(), "mobile_network_needed"));
        setMessage(Preferences.getString(session.getContext(), "switch_to_mobile_network"));
        cancelText = Preferences.getString(session.getContext(), "cancel");
    }
}

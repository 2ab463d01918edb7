package c.mpayments.android.operations.dialog;

import c.mpayments.android.data.Session;
import c.mpayments.android.operations.BaseOperation;
import c.mpayments.android.operations.OperationListener;
import com.zentarel.android.util.Logger;

/**
 * Waits, beside the status polling, for the user to come back from the payment page that opened in
 * another app. The page tells the app no result of its own, so the return is reported as onFailed,
 * and the status polling decides.
 */
public class ResultOperation extends BaseOperation {

    private boolean paused = false;

    public ResultOperation(OperationListener listener, Session session) {
        super(listener, session);
    }

    @Override
    public void run() {
    }

    @Override
    public void onPause() {
        paused = true;
    }

    @Override
    public void onResume() {
        if (paused && getListener() != null) {
            paused = false;
            Logger.log("User is back from the payment page.", "ResultOperation");
            getListener().onFailed();
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void recreate() {
    }
}

package c.mpayments.android.operations.geoip;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import c.mpayments.android.data.Session;
import c.mpayments.android.operations.BaseOperation;
import c.mpayments.android.operations.OperationListener;
import com.zentarel.android.util.Logger;

/**
 * Opens the payment page that the payment API gave, over the mobile network, where the operator
 * knows the user. Without a connected mobile network it fails, so that the user can switch by hand.
 */
public class UrlRedirectOperation extends BaseOperation {

    public UrlRedirectOperation(OperationListener listener, Session session) {
        super(listener, session);
    }

    @Override
    public void run() {
        Context context = getSession().getContext();
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected() || network.getType() != ConnectivityManager.TYPE_MOBILE) {
            Logger.log("No mobile network for the payment page.", "UrlRedirectOperation");
            getListener().onFailed();
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getSession().getPaymentResponse().getUrl())));
        getListener().onCompleted();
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

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}

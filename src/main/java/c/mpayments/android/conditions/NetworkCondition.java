package c.mpayments.android.conditions;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zentarel.android.util.Utils;

/**
 * Met when the device is connected to a network, so that the payment API can be reached.
 */
public class NetworkCondition implements PaymentCondition {

	private Context context;

	public NetworkCondition(Context context) {
		this.context = context;
	}

	@Override
	public boolean isMet() {
		if (!Utils.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE, context)) {
			return false;
		}
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public String getDescription() {
		return "No network connection.";
	}
}

/*
 * Reads the roaming flag anew from the context's TelephonyManager on every isMet call, so one
 * condition object can be kept and asked again.
 */
package c.mpayments.android.conditions;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Met when the device is on its home network, not roaming.
 */
public class RoamingCondition implements PaymentCondition {

	private Context context;

	public RoamingCondition(Context context) {
		this.context = context;
	}

	@Override
	public boolean isMet() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A device with no telephony service counts as not met.
		return telephonyManager != null && !telephonyManager.isNetworkRoaming();
	}

	@Override
	public String getDescription() {
		return "The device is roaming.";
	}
}

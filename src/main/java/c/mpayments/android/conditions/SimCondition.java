/*
 * Reads the SIM state anew from the context's TelephonyManager on every isMet call.
 */
package c.mpayments.android.conditions;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Met when a SIM card is in the device and ready.
 */
public class SimCondition implements PaymentCondition {

	private Context context;

	public SimCondition(Context context) {
		this.context = context;
	}

	@Override
	public boolean isMet() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any state other than ready, such as absent or locked, fails, as does a device with no
		// telephony service.
		return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	@Override
	public String getDescription() {
		return "No SIM card ready.";
	}
}

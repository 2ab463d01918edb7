package c.mpayments.android;

import android.app.Activity;

/**
 * The activity that shows a purchase.
 */
public class BillingActivity extends Activity {

	/**
	 * Operator codes that, when set, are used instead of the ones read from the SIM.
	 */
	public static String mcc = null;

	public static String mnc = null;
}

/*
 * Supplies mobile country and network codes, preferring the values held in BillingActivity and
 * falling back to static defaults that updateOperatorFromSim fills from the SIM operator. It also
 * wraps two TelephonyManager lookups that return null when no telephony service exists.
 */
package com.zentarel.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import c.mpayments.android.BillingActivity;

public class SimInfo {
    /**
     * Static, so one call to updateOperatorFromSim changes the fallback for every caller; "0"
     * stands until then.
     */
    private static String defaultMcc = "0";

    private static String defaultMnc = "0";

    public static String getMcc() {
        if(!TextUtils.isEmpty(BillingActivity.mcc)) {
            return BillingActivity.mcc;
        } else {
            return defaultMcc;
        }
    }

    public static String getMnc() {
        if(!TextUtils.isEmpty(BillingActivity.mnc)) {
            return BillingActivity.mnc;
        } else {
            return defaultMnc;
        }
    }

    public static String getSubscriberId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        return telephonyManager.getSubscriberId();
    }

    public static String getLine1Number(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        return telephonyManager.getLine1Number();
    }

    public boolean updateOperatorFromSim(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        String operator = null;
        if(telephonyManager != null) {
            operator = telephonyManager.getSimOperator();
        }

        // SIM operator is MCC (3 digits) followed by MNC (2 or 3 digits)
        if(!TextUtils.isEmpty(operator) && (operator.length() > 4) && (operator.length() < 7)) {
            defaultMcc = operator.substring(0, 3);
            defaultMnc = operator.substring(3, operator.length());
            return true;
        }
        // Non-null but empty BillingActivity codes still give true here, although getMcc and
        // getMnc pass over them.
        return BillingActivity.mcc != null && BillingActivity.mnc != null;
    }
}

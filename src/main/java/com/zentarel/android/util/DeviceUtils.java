package com.zentarel.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * What the device offers a payment.
 */
public class DeviceUtils {

    /**
     * True when the device is registered on a mobile network, whose operator then bills the SMS.
     */
    public static boolean hasMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && !TextUtils.isEmpty(telephonyManager.getNetworkOperator());
    }
}

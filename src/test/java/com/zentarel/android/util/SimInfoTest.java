/*
 * Checks how SimInfo reads the operator code set on the shadow TelephonyManager, and how the
 * static BillingActivity.mcc and mnc take precedence over it; the After method resets those
 * statics so one test's values do not leak into the next.
 */
package com.zentarel.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import c.mpayments.android.BillingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void insertSim(String operator) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
    }

    @After
    public void clearOperator() {
        BillingActivity.mcc = null;
        BillingActivity.mnc = null;
    }

    @Test
    public void readsTheSimOperatorAndLetsBillingActivityValuesWin() {
        insertSim("22001");
        assertTrue(new SimInfo().updateOperatorFromSim(context));
        // Five digits split 3 + 2: 22001 gives 220 and 01.
        assertEquals("220", SimInfo.getMcc());
        assertEquals("01", SimInfo.getMnc());
        BillingActivity.mcc = "262";
        BillingActivity.mnc = "02";
        // Once set, BillingActivity's values are returned in place of the SIM's.
        assertEquals("262", SimInfo.getMcc());
        assertEquals("02", SimInfo.getMnc());
    }

    @Test
    public void takesAThreeDigitMncAndRefusesOperatorsOfOtherLengths() {
        insertSim("310260");
        assertTrue(new SimInfo().updateOperatorFromSim(context));
        // Six digits split 3 + 3: 310260 gives mnc 260.
        assertEquals("260", SimInfo.getMnc());
        insertSim("3102601");
        assertFalse(new SimInfo().updateOperatorFromSim(context));
        insertSim("");
        assertFalse(new SimInfo().updateOperatorFromSim(context));
        // The refused operators leave the last accepted values, so mcc is still 310.
        assertEquals("310", SimInfo.getMcc());
        BillingActivity.mcc = "";
        BillingActivity.mnc = "";
        // With both statics set to empty strings, the empty operator now passes.
        assertTrue(new SimInfo().updateOperatorFromSim(context));
    }
}

/*
 * Each test sets one piece of shadowed device state and checks whether a newly built network, SIM,
 * location or roaming condition reports itself met. The network test also removes the app's
 * requested permissions to show that a connected network alone is not enough.
 */
package c.mpayments.android.conditions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConditionsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    @Test
    public void networkConditionNeedsAConnectedNetworkAndThePermissionToSeeIt() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // A disconnected mobile network does not meet the condition.
        assertFalse(new NetworkCondition(context).isMet());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // No active network does not meet it either.
        assertFalse(new NetworkCondition(context).isMet());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(new NetworkCondition(context).isMet());
        // An app whose manifest asks for no permission
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).requestedPermissions = new String[0];
        // The connected network set above is still active, so only the missing permission makes
        // the condition fail.
        assertFalse(new NetworkCondition(context).isMet());
    }

    @Test
    public void simConditionNeedsAReadySim() {
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // An absent SIM fails the condition.
        assertFalse(new SimCondition(context).isMet());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // A ready SIM meets it.
        assertTrue(new SimCondition(context).isMet());
    }

    @Test
    public void locationConditionNeedsNetworkOrGpsLocation() {
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, the condition fails.
        assertFalse(new LocationCondition(context).isMet());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS alone is enough, with the network provider still off.
        assertTrue(new LocationCondition(context).isMet());
    }

    @Test
    public void roamingConditionNeedsTheHomeNetwork() {
        shadowOf(telephony).setIsNetworkRoaming(true);
        // Roaming fails the condition.
        assertFalse(new RoamingCondition(context).isMet());
        shadowOf(telephony).setIsNetworkRoaming(false);
        // The home network meets it.
        assertTrue(new RoamingCondition(context).isMet());
    }
}

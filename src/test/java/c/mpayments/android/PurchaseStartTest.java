/*
 * The tests cover the checks before payment instructions: device conditions through PaymentService
 * and BillingActivity, the geo-IP lookup when there is no mobile network, picking a price when the
 * request has none, and a pending earlier purchase. Each test ends at the dialog or result code
 * the condition leads to.
 */
package c.mpayments.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import c.mpayments.android.service.PaymentService;
import com.zentarel.android.util.Constants;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * What happens before the payment instructions: the device's conditions, the country of a device
 * without a mobile network, the choice of a price, and an earlier purchase that is still pending.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseStartTest {

    @Test
    public void anUnmetConditionIsShownAndTheAppToldThePurchaseFailed() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22001");
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) device.app.getSystemService(TelephonyManager.class));
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // PaymentService is given a plain activity, so the test can read its return value
        // directly.
        PaymentService service = new PaymentService(Robolectric.setupActivity(Activity.class));
        // With the SIM absent, purchase gives 1.
        assertEquals(1, service.purchase(PurchaseDevice.request(1.0)));
        device.start(PurchaseDevice.request(1.0));
        device.waitFor("No SIM card ready.");
        device.click("OK");
        assertEquals(Constants.RESULT_TWO, device.result());

        // the next purchase on that service, with the SIM ready and no network at all, checks the SIM and location alone
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setNetworkOperator("");
        // A null active network means no network at all.
        shadowOf((ConnectivityManager) device.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShadowLocationManager location = shadowOf((LocationManager) device.app.getSystemService(LocationManager.class));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Both location providers are off, so this purchase also gives 1 and shows the location
        // message.
        assertEquals(1, service.purchase(PurchaseDevice.request(1.0)));
        device.waitFor("Location is switched off.");
    }

    @Test
    public void withoutAMobileNetworkTheCountryIsLookedUpByIp() throws Exception {
        PurchaseDevice device = new PurchaseDevice("");
        device.network(android.net.ConnectivityManager.TYPE_WIFI);
        device.start(PurchaseDevice.request(1.0));
        // RS, the stand-in's country of this address, pays by a page that needs the mobile network
        device.waitFor("Switch Wi-Fi off and mobile data on");
        // Cancel on the request to switch networks leads to the canceled message and RESULT_TWO.
        device.click("Cancel");
        device.waitFor("Purchase canceled");
        device.click("OK");
        assertEquals(Constants.RESULT_TWO, device.result());
    }

    @Test
    @Config(instrumentedPackages = "c.mpayments.android.operations.geoip")
    public void aLookupThatTakesLongOffersToWaitAndAFailedOneEndsThePurchase() throws Exception {
        PurchaseDevice device = new PurchaseDevice("");
        // Setting the proxy to port 1, where the local server does not listen, makes the geo-IP
        // lookup fail.
        System.setProperty("http.proxyPort", "1");
        device.start(PurchaseDevice.request(1.0));
        // Thirty seconds of main-looper time bring up the offer to keep waiting for the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        device.click("Wait");
        device.waitFor("The purchase could not be started.");
        device.click("OK");
        assertEquals(Constants.RESULT_TWO, device.result());
    }

    @Test
    public void withoutAPriceTheUserPicksOneOfTheOfferedPrices() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22001");
        // A price of -1 leads to a list of the offer's prices instead of a charge at a set price.
        device.start(PurchaseDevice.request(-1));
        device.waitFor("2.0 EUR");
        // The second entry is the 2.0 price that the response must carry.
        device.pick(1);
        device.smsSent();
        device.api.statuses.put(device.lastTransaction(), "COMPLETED");
        assertEquals(Constants.RESULT_ONE, device.result());
        assertEquals(Double.valueOf(2.0), device.response().getPrice());
    }

    @Test
    public void aPendingPurchaseIsCheckedFirstWhenTheUserSaysYes() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22001");
        device.start(PurchaseDevice.request(1.0));
        device.smsSent();
        device.receiveSms("1311", "Thank you");
        // The first purchase ends with RESULT_FOUR, its transaction still stored as pending.
        assertEquals(Constants.RESULT_FOUR, device.result());
        String pending = device.response().getTransactionId();
        // Marking the pending transaction COMPLETED is what the check after Yes finds.
        device.api.statuses.put(pending, "COMPLETED");

        device.start(PurchaseDevice.request(2.0));
        device.click("Yes");
        assertEquals(Constants.RESULT_ONE, device.result());
        assertEquals(pending, device.response().getTransactionId());
        // Only one transaction exists at PaymentApi, so Yes checked the old purchase and started
        // no new one.
        assertEquals(1, device.api.statuses.size());
    }
}

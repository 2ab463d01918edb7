/*
 * Each test takes one payment type, chosen by the operator key's offer, from the request the app
 * sends BillingActivity to the result code and PurchaseResponse it gets back. PurchaseDevice plays
 * the SMS radio, incoming SMS, typed input and network type, and the tests set PaymentApi's
 * statuses and read its pins to steer each flow to its end.
 */
package c.mpayments.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zentarel.android.util.Constants;
import com.zentarel.android.util.TransactionStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Each payment type, from BillingActivity to the result that the app gets.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTypesTest {

    @Test
    public void premiumSmsIsSentAndPaid() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22001");
        device.start(PurchaseDevice.request(2.0));
        // smsSent waits for the outgoing SMS and reports it as sent, which moves the flow on to
        // checking the status.
        ShadowSmsManager.TextSmsParams sms = device.smsSent();
        // Short code and keyword come from the 22001 offer that PaymentApi serves.
        assertEquals("1310", sms.getDestinationAddress());
        assertEquals("COINS", sms.getText());
        assertTrue(device.showing("Checking the payment status."));
        device.api.statuses.put(device.lastTransaction(), "COMPLETED");
        assertEquals(Constants.RESULT_ONE, device.result());
        // At price 2.0 the response carries 25 items.
        assertEquals(Integer.valueOf(25), device.response().getItemAmount());
        assertFalse(TransactionStore.hasStoredTransactions(device.app));
    }

    @Test
    public void doubleOptInWaitsForTheOperatorsSmsThenTheStatus() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22004");
        device.start(PurchaseDevice.request(1.0));
        device.waitForPage("the confirmation page");
        // The status is set before the operator's SMS arrives, because the flow only checks the
        // status after that SMS, and COMPLETED then gives RESULT_ONE.
        device.api.statuses.put(device.lastTransaction(), "COMPLETED");
        device.receiveSms("1314", "Confirmed");
        assertEquals(Constants.RESULT_ONE, device.result());
    }

    @Test
    public void pinPaymentTakesTheNumberThenThePinFromTheSms() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22002");
        device.start(PurchaseDevice.request(1.0));
        device.type("12");
        device.click("OK");
        // Two digits are rejected and the same field is asked for again.
        device.waitFor("That is not a phone number.");
        // Spaces and a leading + are accepted in the number.
        device.type("+381 64 123 4567");
        device.click("OK");
        String id = device.lastTransaction();
        // PaymentApi issues the PIN some time after the number is sent, so the test waits for it
        // before the SMS can carry it.
        device.waitUntil("the PIN", () -> device.api.pins.containsKey(id));
        device.api.statuses.put(id, "COMPLETED");
        device.receiveSms("1312", "PIN " + device.api.pins.get(id));
        device.type(device.api.pins.get(id));
        device.click("OK");
        assertEquals(Constants.RESULT_ONE, device.result());
    }

    @Test
    public void customPageIsShownUntilTheSmsComes() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22003");
        device.start(PurchaseDevice.request(1.0));
        device.waitForPage("the custom page");
        // Sixty seconds of main-looper time bring up the question with the Wait button over the
        // custom page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        device.click("Wait");
        // No status is set, so an SMS saying the purchase is in progress ends it with RESULT_FOUR.
        device.receiveSms("1313", "Your purchase is being processed");
        assertEquals(Constants.RESULT_FOUR, device.result());
    }

    @Test
    public void urlRedirectOpensThePageOverTheMobileNetworkSwitchedByHand() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22006");
        // Starting on Wi-Fi makes the flow ask for the mobile network before opening the page.
        device.network(ConnectivityManager.TYPE_WIFI);
        device.start(PurchaseDevice.request(1.0));
        device.click("OK");
        // The first OK, still on Wi-Fi, opens no page.
        assertNull(shadowOf(device.app).getNextStartedActivity());
        device.network(ConnectivityManager.TYPE_MOBILE);
        device.click("OK");
        Intent page = shadowOf(device.controller.get()).getNextStartedActivity();
        assertEquals("http://api.billing.example/pay", page.getDataString());
        // Pausing and resuming stands for the user coming back from the page, which ends the
        // purchase with RESULT_FOUR.
        device.controller.pause().resume();
        assertEquals(Constants.RESULT_FOUR, device.result());
    }

    @Test
    public void anUnknownPaymentTypeEndsInTheNothingChargedMessage() throws Exception {
        // The 22005 offer names a payment type the flow does not handle, so it ends before any
        // charge.
        PurchaseDevice device = new PurchaseDevice("22005");
        device.start(PurchaseDevice.request(1.0));
        device.waitFor("Nothing has been charged.");
        device.click("OK");
        assertEquals(Constants.RESULT_TWO, device.result());
    }
}

package c.mpayments.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zentarel.android.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class PremiumSmsTest {

    @Test
    public void paidPremiumSmsPurchaseSucceeds() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22001");
        device.start(PurchaseDevice.request(2.0));
        ShadowSmsManager.TextSmsParams sms = device.smsSent();
        assertEquals("1310", sms.getDestinationAddress());
        assertEquals("COINS", sms.getText());
        device.api.statuses.put(device.lastTransaction(), "COMPLETED");
        device.receiveSms("1311", "Thank you");
        assertEquals(Constants.RESULT_ONE, device.result());
        assertEquals(Integer.valueOf(25), device.response().getItemAmount());
    }
}

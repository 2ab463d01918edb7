package c.mpayments.android;

import com.zentarel.android.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The README's start of the SMS payment SDK: an app asks BillingActivity for a premium SMS purchase
 * on operator 22001; the device sends the SMS that the payment API asked for and gets the reply; the
 * example prints the result that the app gets. The payment API's stand-in leaves every purchase
 * unpaid, so the purchase ends pending.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseExample {

    @Test
    public void premiumSmsPurchase() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22001");
        device.start(PurchaseDevice.request(1.0));
        ShadowSmsManager.TextSmsParams sms = device.smsSent();
        System.out.println("SMS sent to " + sms.getDestinationAddress() + ": " + sms.getText());
        device.receiveSms("1311", "Thank you for your purchase");
        System.out.println("Reply received from 1311");
        int result = device.result();
        PurchaseResponse response = device.response();
        String[] outcomes = {"", "success", "failed", "canceled", "pending"};
        System.out.println("Result: " + (result >= Constants.RESULT_ONE && result <= Constants.RESULT_FOUR ? outcomes[result] : String.valueOf(result))
                + ", transaction " + response.getTransactionId() + ", " + response.getItemAmount() + " " + response.getItemName()
                + " for " + response.getPrice() + " " + response.getCurrency() + (response.getErrorMessage() != null ? ", " + response.getErrorMessage() : ""));
    }
}

/*
 * The tests follow a purchase's dialogs through pause, resume, recreation and the user's Back,
 * Wait and Cancel, checking the result code and whether an SMS receiver is left registered once
 * the flow ends. Time is moved forward on the main looper to reach the point where the flow asks
 * whether to keep waiting.
 */
package c.mpayments.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.zentarel.android.util.Constants;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The purchase's dialogs through the life of BillingActivity, and the user's Back, Wait and Cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLifecycleTest {

    @Test
    public void backOnTheProgressDialogCancelsThePurchase() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22001");
        device.start(PurchaseDevice.request(1.0));
        device.smsSent();
        device.back();
        device.waitFor("Your phone bill may still be charged.");
        device.click("OK");
        // Cancelling after the SMS was sent gives RESULT_THREE, after the warning that the bill
        // may still be charged.
        assertEquals(Constants.RESULT_THREE, device.result());
    }

    @Test
    public void backWhileTheOperatorsSmsIsAwaitedCancelsThePurchase() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22004");
        device.start(PurchaseDevice.request(1.0));
        device.waitForPage("the confirmation page");
        // The page sits over the progress dialog, so the first Back closes the page and the second
        // cancels the dialog beneath it.
        device.back();
        device.back();
        assertEquals(Constants.RESULT_THREE, device.result());
        // No receiver for incoming SMS is left registered once the purchase has ended.
        assertFalse(device.waitsForSms());
    }

    @Test
    public void cancelOnTheStatusWaitsQuestionLeavesNoSmsReceiver() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22001");
        device.start(PurchaseDevice.request(1.0));
        device.smsSent();
        // Sixty seconds of main-looper time reach the point where the flow asks whether to keep
        // waiting, with Wait and Cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        device.click("Cancel");
        device.click("OK");
        assertEquals(Constants.RESULT_THREE, device.result());
        assertFalse(device.waitsForSms());
    }

    @Test
    public void waitOnTheStatusWaitsQuestionWaitsAWholeThresholdAgain() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22001");
        device.start(PurchaseDevice.request(1.0));
        device.smsSent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        device.click("Wait");
        // Counts requests from here, so two more status polls show that polling went on after
        // Wait.
        int requests = device.requests.get();
        device.waitUntil("two more status polls", () -> device.requests.get() >= requests + 2);
        // The question does not come back right away.
        assertFalse(device.showing("Continue waiting?"));
        // Only after another sixty seconds does the question show again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        device.waitFor("Continue waiting?");
        device.receiveSms("1311", "Thank you");
        assertEquals(Constants.RESULT_FOUR, device.result());
    }

    @Test
    public void pauseResumeAndRotationKeepTheDialogsAndTheEndStopsTheWaiting() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22001");
        BillingActivity first = device.start(PurchaseDevice.request(1.0));
        device.smsSent();
        device.controller.pause().resume();
        assertTrue(device.showing("Checking the payment status."));
        // recreate builds a new activity instance, as a rotation does, and the progress dialog
        // must be shown again on it.
        device.controller.recreate();
        assertNotSame(first, device.controller.get());
        assertTrue(device.dialog() instanceof ProgressDialog);
        assertTrue(device.showing("Checking the payment status."));
        device.receiveSms("1311", "Thank you");
        assertEquals(Constants.RESULT_FOUR, device.result());
        // Ending the purchase also unregisters the SMS receiver of the recreated activity.
        assertFalse(device.waitsForSms());
    }
}

/*
 * Each test drives BillingActivity through PurchaseDevice to check a rule of the flows: a failed
 * status after the SMS, an operator with no offer, a wrong PIN, and a pending purchase the user
 * declines or backs out of. Each test picks an operator key, starts a request, plays the user's
 * taps and PaymentApi's answers, then checks the result code and what PaymentApi or
 * TransactionStore holds at the end.
 */
package c.mpayments.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import c.mpayments.android.data.Session;
import com.zentarel.android.util.Constants;
import com.zentarel.android.util.TransactionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The outcomes and error paths that the purchase flows rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    @Test
    public void anUnpaidSmsEndsInTheFailureMessageAndDropsTheStoredTransaction() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22001");
        device.start(PurchaseDevice.request(1.0));
        device.smsSent();
        // lastTransaction waits until PaymentApi has created the transaction; marking it FAILED is
        // what the flow's status polling then reads.
        device.api.statuses.put(device.lastTransaction(), "FAILED");
        device.waitFor("Your phone bill may still be charged.");
        device.click("OK");
        assertEquals(Constants.RESULT_TWO, device.result());
        assertFalse(TransactionStore.hasStoredTransactions(device.app));
    }

    @Test
    public void anOperatorWithoutAnOfferEndsBeforeAnythingIsCharged() throws Exception {
        PurchaseDevice device = new PurchaseDevice("99999");
        device.start(PurchaseDevice.request(1.0));
        device.waitFor("Nothing has been charged.");
        device.click("OK");
        assertEquals(Constants.RESULT_TWO, device.result());
        // An empty statuses map shows that no transaction was ever created at PaymentApi, so
        // nothing reached the charging step.
        assertEquals(0, device.api.statuses.size());
    }

    @Test
    public void aWrongPinIsSaidAndAskedAgain() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22002");
        device.start(PurchaseDevice.request(1.0));
        device.type("0641234567");
        device.click("OK");
        String id = device.lastTransaction();
        device.receiveSms("1312", "PIN");
        device.type("99999");
        device.click("OK");
        // The first OK submits the wrong PIN and this one dismisses the message about it, after
        // which the PIN field is asked for again.
        device.click("OK");
        // PaymentApi's pins map holds the PIN issued for this transaction, so typing it completes
        // the second attempt.
        device.type(device.api.pins.get(id));
        device.click("OK");
        assertEquals(Constants.RESULT_FOUR, device.result());
    }

    @Test
    public void withAPendingPurchaseNoStartsTheNewOneAndBackEndsIt() throws Exception {
        PurchaseDevice device = new PurchaseDevice("22001");
        PurchaseResponse stored = new PurchaseResponse();
        stored.setTransactionId("t0");
        // Storing a transaction before the start makes BillingActivity ask whether to check that
        // pending purchase first.
        TransactionStore.saveTransaction(stored, new Session(PurchaseDevice.request(1.0), device.app));
        device.start(PurchaseDevice.request(1.0));
        device.click("No");
        device.smsSent();
        device.receiveSms("1311", "Thank you");
        assertEquals(Constants.RESULT_FOUR, device.result());

        // The stored transaction still makes this start ask about it, and Back on that question
        // ends the purchase with RESULT_TWO instead of going on to a check.
        device.start(PurchaseDevice.request(1.0));
        device.waitFor("Check last purchase");
        device.back();
        device.waitFor("Purchase canceled");
        device.click("OK");
        assertEquals(Constants.RESULT_TWO, device.result());
    }
}

/*
 * Runs on a thread of its own, so every blocking HTTP call and sleep stays off the main thread,
 * and each result reaches the UI only as a message to the operation's handler. The loop ends at
 * the first non-null answer, on an interrupt, or after MAX_WAIT_COUNT tries.
 */
package c.mpayments.android.operations.dialog;

import c.mpayments.android.data.model.PaymentDetails;
import c.mpayments.android.data.model.PaymentResponse;
import c.mpayments.android.operations.RequestOperation;
import com.zentarel.android.util.Constants;
import com.zentarel.android.util.HttpClient;
import com.zentarel.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker for PurchaseInstructionOperation. It opens the transaction for the requested price and
 * reads the payment instructions of the answer into the session, trying up to 50 times, 2000 ms
 * apart. It reports through handler messages: 1 completed, 2 failed (the answer's status is not OK,
 * or no try got an answer), 4 canceled, 5 show wait dialog (after 60000 ms).
 */
class PurchaseInstructionRunnable implements Runnable {

    final PurchaseInstructionOperation operation;

    PurchaseInstructionRunnable(PurchaseInstructionOperation operation) {
        this.operation = operation;
    }

    @Override
    public void run() {
        // The wait-dialog threshold is measured from here, once per run, so it counts the time
        // across all tries.
        this.operation.startTime = System.currentTimeMillis();
        String url = RequestOperation.api("transaction?" + RequestOperation.offerQuery(this.operation.getSession())
                + "&price=" + this.operation.getSession().getRequest().getPrice());
        for (int i = 0; i < PurchaseInstructionOperation.MAX_WAIT_COUNT; i++) {
            try {
                HttpClient client = new HttpClient(this.operation.getSession().getContext(), url);
                client.setRetries(1);
                String response = client.execute();
                if (response != null) {
                    JSONObject answer = new JSONObject(response);
                    PaymentResponse payment = new PaymentResponse(answer);
                    this.operation.getSession().setPaymentDetails(new PaymentDetails(answer));
                    this.operation.getSession().setPaymentResponse(payment);
                    // Thread.interrupted() also clears the flag. A stop that arrives during the
                    // request is seen here, and the answer already stored in the session is then
                    // reported as canceled.
                    if (Thread.interrupted()) {
                        this.operation.handler.sendEmptyMessage(4);
                    } else {
                        // Any status other than the OK constant, including a missing one, counts
                        // as a failure.
                        this.operation.handler.sendEmptyMessage(Constants.PAYMENT_STATUS_OK.equals(payment.getStatus()) ? 1 : 2);
                    }
                    return;
                }
            } catch (JSONException e) {
                Logger.log("Exception ocurred when parsing response.", "GetPurchaseInstructionOperation");
            } catch (Exception e) {
                Logger.log("Exception occured when communicating with the payment server.", "GetPurchaseInstructionOperation");
            }
            Logger.log("Try #" + (i + 1) + " failed. Retrying after 2000ms...", "GetPurchaseInstructionOperation");
            // An interrupt during the sleep ends the run as canceled, with no further try.
            try {
                Thread.sleep(PurchaseInstructionOperation.RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                this.operation.handler.sendEmptyMessage(4);
                return;
            }
            // The start time is never reset, so once the threshold has passed, every later failed
            // try sends message 5 again whenever 'Wait' or Back has cleared the reference.
            if (((System.currentTimeMillis() - this.operation.startTime) >= PurchaseInstructionOperation.WAIT_THRESHOLD_MS) && this.operation.waitDialogRef == null) {
                this.operation.handler.sendEmptyMessage(5);
            }
        }
        // Reached only when no try gave an answer.
        this.operation.handler.sendEmptyMessage(2);
    }
}

/*
 * Sends the payment SMS from the session's payment response and turns the sent report and the
 * reply into listener calls. run() checks both SMS permissions, registers a receiver for the reply
 * from the expected sender, then one for the sent broadcast, and only then sends, so neither event
 * can arrive before a receiver is listening. Both receivers are registered on the application
 * context, and stop() removes whichever are still registered.
 */
package c.mpayments.android.operations.geoip;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import c.mpayments.android.data.Session;
import c.mpayments.android.data.model.PaymentResponse;
import c.mpayments.android.operations.BaseOperation;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.SmsReceiver;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Utils;

/**
 * Sends the payment SMS, to the number and with the text that the payment API gave, and waits for
 * the reply from the expected number. It completes on the reply, and fails when the SMS cannot be
 * sent. stop() ends the waiting.
 */
public class SendSmsOperation extends BaseOperation {

    /**
     * Action of the broadcast that the platform fires through the PendingIntent once the SMS has
     * been sent or has failed to send.
     */
    static final String SMS_SENT_ACTION = "c.mpayments.android.SMS_SENT";

    private final String expectedSender;

    private BroadcastReceiver sentReceiver = null;

    private SmsReceiver replyReceiver = null;

    public SendSmsOperation(OperationListener listener, Session session, String expectedSender) {
        super(listener, session);
        this.expectedSender = expectedSender;
    }

    @Override
    public void run() {
        final Context context = getSession().getContext().getApplicationContext();
        final PaymentResponse payment = getSession().getPaymentResponse();
        if (!Utils.hasPermission(Manifest.permission.SEND_SMS, context)
                || !Utils.hasPermission(Manifest.permission.RECEIVE_SMS, context)) {
            Logger.log("No permission to send and receive SMS.", "SendSmsOperation");
            // Without either permission it fails at once, before any receiver is registered, so
            // stop() has nothing to undo.
            getListener().onFailed();
            return;
        }
        replyReceiver = new SmsReceiver(expectedSender) {
            @Override
            protected void received(String text) {
                // Unregisters both receivers before reporting, so a second reply cannot complete
                // the operation twice.
                stop();
                if (getListener() != null) {
                    getListener().onCompleted();
                }
            }
        };
        replyReceiver.register(context);
        sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // RESULT_OK means the SMS was sent. Only the sent receiver is then removed; the
                // reply receiver stays, so the operation keeps waiting.
                if (getResultCode() == Activity.RESULT_OK) {
                    Logger.log("SMS sent to " + payment.getSmsNumber() + ".", "SendSmsOperation");
                    Utils.saveOutgoingSms(context.getContentResolver(), payment.getSmsNumber(), payment.getSmsText());
                    context.unregisterReceiver(this);
                    sentReceiver = null;
                } else {
                    // On any other result code, both receivers are removed and the operation
                    // fails.
                    stop();
                    if (getListener() != null) {
                        getListener().onFailed();
                    }
                }
            }
        };
        context.registerReceiver(sentReceiver, new IntentFilter(SMS_SENT_ACTION));
        PendingIntent sent = PendingIntent.getBroadcast(context, 0, new Intent(SMS_SENT_ACTION), 0);
        // A null service-centre address uses the default, and no delivery report is requested,
        // only the sent report.
        SmsManager.getDefault().sendTextMessage(payment.getSmsNumber(), null, payment.getSmsText(), sent, null);
    }

    @Override
    public void stop() {
        if (sentReceiver != null) {
            getSession().getContext().getApplicationContext().unregisterReceiver(sentReceiver);
            sentReceiver = null;
        }
        if (replyReceiver != null) {
            replyReceiver.unregister();
            replyReceiver = null;
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void recreate() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}

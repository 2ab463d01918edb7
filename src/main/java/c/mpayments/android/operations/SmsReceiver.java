package c.mpayments.android.operations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsMessage;

import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Utils;

/**
 * Waits for the SMS that a step of the purchase expects, from one number. It records the SMS in the
 * inbox, so that the user sees it, and hands its text on.
 */
public abstract class SmsReceiver extends BroadcastReceiver {

	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	private final String sender;

	private Context context = null;

	public SmsReceiver(String sender) {
		this.sender = sender;
	}

	protected abstract void received(String text);

	/**
	 * Registered with the application, so that it outlives a rotated activity.
	 */
	public void register(Context context) {
		this.context = context.getApplicationContext();
		this.context.registerReceiver(this, new IntentFilter(SMS_RECEIVED_ACTION));
	}

	public void unregister() {
		if (context != null) {
			context.unregisterReceiver(this);
			context = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getExtras().get(Utils.PDU_KEY);
		if (pdus == null || pdus.length == 0 || this.context == null) {
			return;
		}
		SmsMessage[] messages = new SmsMessage[pdus.length];
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < pdus.length; i++) {
			messages[i] = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					? SmsMessage.createFromPdu((byte[]) pdus[i], intent.getStringExtra("format"))
					: SmsMessage.createFromPdu((byte[]) pdus[i]);
			text.append(messages[i].getMessageBody());
		}
		String from = Utils.extractDigits(String.valueOf(messages[0].getOriginatingAddress()));
		if (!from.equals(Utils.extractDigits(String.valueOf(sender)))) {
			return;
		}
		Logger.log("SMS received from " + from + ".", "SmsReceiver");
		Utils.saveIncomingSms(context.getContentResolver(), messages, text.toString());
		received(text.toString());
	}
}

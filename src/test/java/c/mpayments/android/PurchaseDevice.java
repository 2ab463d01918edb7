/*
 * The constructor starts an HttpServer on a free loopback port, routes the payment and geo-IP
 * paths to PaymentApi and GeoIp, and sets the JVM's HTTP proxy to that server so the flow's
 * plain-HTTP calls reach them; it then sets the shadowed SIM, network, location and SMS state.
 * Tests call start, then the interaction helpers, each of which waits through waitUntil, idling
 * the main looper so dialogs and callbacks run while the flow's threads and the server work. The
 * outcome helpers read the activity's result from its shadow and transaction state from
 * PaymentApi's maps.
 */
package c.mpayments.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zentarel.android.util.Constants;

import geoip.GeoIp;
import paymentapi.PaymentApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Plays, under Robolectric, the app that asks for a purchase, the user and the device around the SMS
 * payment SDK (SIM, networks, SMS), and serves the payment API and geo-IP stand-ins. The SIM and
 * network operator is the offer's key in stubs/paymentapi/offers.json; "" is no mobile network.
 */
public final class PurchaseDevice {

	/**
	 * Tests read and write its statuses and pins maps to decide what the flow sees.
	 */
	public final PaymentApi api;

	/**
	 * The requests that the payment API's stand-in has had.
	 */
	public final AtomicInteger requests = new AtomicInteger();

	public final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Null until start, and replaced by each start, so the result and dialog helpers always look
	 * at the latest BillingActivity.
	 */
	public ActivityController<BillingActivity> controller;

	public PurchaseDevice(String operator) throws Exception {
		// Resolved against the working directory the tests run in.
		api = new PaymentApi(new File("stubs/paymentapi/offers.json"));
		// Port 0 lets the system choose a free port, read back for the proxy setting.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Counts each request before PaymentApi answers it, so a test can count status polls.
		server.createContext(PaymentApi.PATH, exchange -> {
			requests.incrementAndGet();
			api.handle(exchange);
		});
		server.createContext(GeoIp.PATH, new GeoIp(new File("stubs/geoip/table.txt")));
		server.start();
		// These properties are JVM-wide and stay set after the test, so a later test can overwrite
		// the port, as PurchaseStartTest does to make lookups fail.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		// An empty operator means no mobile network, yet the SIM operator stays 22001, so only the
		// network operator is blank.
		shadowOf(telephony).setSimOperator(operator.isEmpty() ? "22001" : operator);
		shadowOf(telephony).setNetworkOperator(operator);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		network(ConnectivityManager.TYPE_MOBILE);
		// A static switch, so it holds for every later purchase in the same JVM.
		PurchaseManager.setPendingTransactionHandlingEnabled(true);
		// Clearing the last sent SMS makes smsSent wait for one sent in this test.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	public void network(int type) {
		// Replaces the active network with a connected one of the given ConnectivityManager type,
		// for example TYPE_WIFI before a purchase that needs mobile data.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static PurchaseRequest request(double price) {
		PurchaseRequest request = new PurchaseRequest("example-api-key");
		request.setClientId("player-1");
		request.setItemName("Coins");
		request.setPrice(Double.valueOf(price));
		return request;
	}

	/**
	 * The app asks for the purchase: BillingActivity starts with the request.
	 */
	public BillingActivity start(PurchaseRequest request) {
		Intent intent = new Intent(Constants.PURCHASE_REQUEST_ACTION).setClass(app, BillingActivity.class)
				.putExtra(BillingActivity.EXTRA_PURCHASE_REQUEST, request);
		// setup runs the activity through create, start and resume, so its first dialog is already
		// posted.
		controller = Robolectric.buildActivity(BillingActivity.class, intent).setup();
		return controller.get();
	}

	/**
	 * Runs the main thread until the condition holds, while the flow's threads and the stand-ins work.
	 */
	public void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// Thirty seconds of wall-clock time, then the test fails with the description given.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Idling runs everything posted to the main looper so far, so callbacks from the
			// flow's threads happen before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The short sleep gives the flow's threads and the HTTP server time to progress
			// between checks.
			Thread.sleep(10);
		}
		fail("Timed out waiting for " + what);
	}

	public boolean finished() {
		// True once BillingActivity has called finish, after it has set its result.
		return controller.get().isFinishing();
	}

	/**
	 * Waits for the purchase to end, and gives the result code that the app gets.
	 */
	public int result() throws InterruptedException {
		waitUntil("the result", this::finished);
		return shadowOf(controller.get()).getResultCode();
	}

	public PurchaseResponse response() {
		// Only meaningful after result(), when the activity has set its result intent with the
		// response extra.
		return (PurchaseResponse) shadowOf(controller.get()).getResultIntent().getSerializableExtra(BillingActivity.EXTRA_PURCHASE_RESPONSE);
	}

	public Dialog dialog() {
		// The latest dialog may already be dismissed, which is why the helpers also check
		// isShowing.
		return ShadowDialog.getLatestDialog();
	}

	public boolean showing(String text) {
		// Matches a substring of any TextView, buttons included since Button is a TextView.
		return showing(view -> view instanceof TextView && ((TextView) view).getText().toString().contains(text));
	}

	private boolean showing(Predicate<View> match) {
		Dialog dialog = dialog();
		return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), match) != null;
	}

	public void waitFor(String text) throws InterruptedException {
		waitUntil("a dialog with '" + text + "'", () -> showing(text));
	}

	/**
	 * Waits for a page that the payment API gave, shown over the progress dialog.
	 */
	public void waitForPage(String what) throws InterruptedException {
		// Any showing dialog that is not the ProgressDialog counts as the page.
		waitUntil(what, () -> dialog() != null && dialog().isShowing() && !(dialog() instanceof ProgressDialog));
	}

	/**
	 * Taps the button with this text on the dialog on top.
	 */
	public void click(String text) throws InterruptedException {
		// Only a visible button whose text matches exactly, so hidden buttons with the same label
		// are skipped.
		Predicate<View> button = view -> view instanceof Button && view.getVisibility() == View.VISIBLE
				&& ((Button) view).getText().toString().equals(text);
		waitUntil("a button '" + text + "'", () -> showing(button));
		// The button is found again after the wait, and idling afterwards runs what the click
		// posted.
		find(dialog().getWindow().getDecorView(), button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void type(String text) throws InterruptedException {
		// Takes the first EditText in the dialog's view tree.
		waitUntil("a text field", () -> showing(EditText.class::isInstance));
		((EditText) find(dialog().getWindow().getDecorView(), EditText.class::isInstance)).setText(text);
	}

	public void pick(int position) throws InterruptedException {
		waitUntil("a list", () -> showing(ListView.class::isInstance));
		ListView list = (ListView) find(dialog().getWindow().getDecorView(), ListView.class::isInstance);
		// The item view comes from the adapter, and the position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Back, on the dialog on top.
	 */
	public void back() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the newest dialog back and cancels the first still showing, as Back does on a
		// cancelable dialog, which runs its cancel listener.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				shown.get(i).cancel();
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first in pre-order, checking the view itself before its children, and returns the
	 * first match or null.
	 */
	private static View find(View view, Predicate<View> match) {
		if (match.test(view)) {
			return view;
		}
		// The instanceof test in the condition ends the loop at once for a view that is not a
		// ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Waits for the payment SMS; the radio then says it was sent.
	 */
	public ShadowSmsManager.TextSmsParams smsSent() throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitUntil("the payment SMS", () -> sms.getLastSentTextMessageParams() != null);
		ShadowSmsManager.TextSmsParams params = sms.getLastSentTextMessageParams();
		// Clearing before reporting the send lets a later smsSent wait for the next message.
		sms.clearLastSentTextMessageParams();
		// Sending the SMS's sent intent with RESULT_OK plays the radio confirming the send.
		params.getSentIntent().send(app, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		return params;
	}

	public boolean waitsForSms() {
		// True while any receiver registered on the application listens for incoming SMS.
		return shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(wrapper -> wrapper.getIntentFilter().hasAction("android.provider.Telephony.SMS_RECEIVED"));
	}

	/**
	 * An SMS comes to the device, once the flow waits for one.
	 */
	public void receiveSms(String from, String text) throws Exception {
		// Broadcasting before the receiver is registered would lose the SMS, so this waits for it
		// first.
		waitUntil("the flow to wait for an SMS", this::waitsForSms);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {deliverPdu(from, text)}).putExtra("format", "3gpp");
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A GSM SMS-DELIVER PDU in UCS-2, from a national number.
	 */
	static byte[] deliverPdu(String from, String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// No SMSC address (length 0), first octet 0x04 for SMS-DELIVER, the sender's length in
		// digits, and address type 0x81, which is not the international type.
		pdu.write(new byte[] {0x00, 0x04, (byte) from.length(), (byte) 0x81});
		// An odd number of digits is padded with an F semi-octet.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written with its digits swapped, so 1311 becomes the bytes 0x31 and
			// 0x11, and 131 padded to 131F becomes 0x31 and 0xF1.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		// UCS-2 is written as UTF-16BE, two bytes per character; one PDU holds at most 140 bytes,
		// so a single SMS carries at most 70 characters.
		byte[] body = text.getBytes("UTF-16BE");
		// Protocol identifier 0x00, data coding 0x08 for UCS-2, a fixed seven-byte timestamp, then
		// the user-data length in bytes.
		pdu.write(new byte[] {0x00, 0x08, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) body.length});
		pdu.write(body);
		return pdu.toByteArray();
	}

	public String lastTransaction() throws InterruptedException {
		waitUntil("a transaction", () -> !api.statuses.isEmpty());
		// Relies on PaymentApi numbering transactions t1, t2 and so on as it creates them, so
		// after the first one this gives t1.
		return "t" + api.statuses.size();
	}
}

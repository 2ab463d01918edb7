/*
 * Each test builds ExampleActivity and hands it to run(), which makes one fixed series of billing
 * calls. After every call, next() blocks until the matching callback has put exactly one line into
 * the activity's answers queue. Purchase flows call tap() between the call and next(): it waits
 * for the purchase page's WebView in the latest showing dialog, lists its buttons from the HTML
 * last loaded into it, and follows the one with the asked label through the page's WebViewClient.
 * The two tests differ only in the context whose assets the billing service reads, and they share
 * nothing but the app field.
 */
package com.solsalor.sdk.test.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.FlexionBillingCallback;
import com.solsalor.sdk.billing.FlexionBillingService;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testdataapp.TestDataService;

/**
 * The simulated billing service in an app in test mode, under Robolectric. ExampleActivity is the
 * app: it creates SimulatedFlexionBillingService, makes each call and prints what its callbacks
 * got. This class is the user who taps the options of the purchase page. localTestData runs on
 * the app's assets/flexion.xml; remoteTestData on the same file with useRemoteTestDataService="true",
 * against the test data app's stand-in (stubs/testdataapp).
 * Run: mvn -B -q test -Dtest=BillingExample
 */
@RunWith(RobolectricTestRunner.class)
public class BillingExample {

	/**
	 * Set by each test before run(); every helper reaches the activity, its billing service and
	 * its answers queue through it.
	 */
	private ExampleActivity app;

	@Test
	public void localTestData() throws Exception {
		System.out.println("== Simulated billing on the app's own test data");
		// setup() carries the activity through creation, so onCreate has built the billing service
		// on the app's own assets before run() starts.
		app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		run();
	}

	@Test
	public void remoteTestData() throws Exception {
		System.out.println("== Simulated billing on the test data app's data");
		Context application = RuntimeEnvironment.getApplication();
		TestDataService.install();
		// An app whose flexion.xml asks for the test data app: the same assets, with that one change
		File assets = new File(application.getCacheDir(), "remote-assets.apk");
		// Entries go under assets/ because the activity adds this file as an asset path, and a
		// package keeps its assets in that folder.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(assets));
		for (String name : Arrays.asList("flexion.xml", "gp_items.csv")) {
			String text = new String(application.getAssets().open(name).readAllBytes(), "UTF-8");
			zip.putNextEntry(new ZipEntry("assets/" + name));
			// The replace is plain text on both files: only the exact text
			// useRemoteTestDataService="false" is switched, and any file without it is copied
			// unchanged.
			zip.write(text.replace("useRemoteTestDataService=\"false\"", "useRemoteTestDataService=\"true\"").getBytes("UTF-8"));
		}
		// Closing writes the zip's central directory; without it the file is not a complete
		// archive when it is added as an asset path.
		zip.close();
		// The path travels as an intent extra, and onCreate reads the assets through a wrapped
		// context.
		Intent intent = new Intent(application, ExampleActivity.class).putExtra(ExampleActivity.ASSETS, assets.getPath());
		app = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
		run();
	}

	private void run() throws Exception {
		// Each call is followed by next(), which takes exactly one answer; a call that gave two
		// answers or none would shift or stop every step after it.
		app.isBillingSupported();
		next();
		app.getItemDetails("gold_100", "no_ads", "shield");
		next();
		app.getItemDetails("sword");
		next();
		app.getPurchases();
		next();
		app.launchPurchaseFlow("gold_100");
		tap("Complete the purchase");
		next();
		app.getPurchases();
		next();
		// lastToken holds the token of the gold_100 purchase completed just before, so this
		// consume depends on that step coming first.
		app.consumePurchase(app.lastToken);
		next();
		app.launchPurchaseFlow("shield");
		// The shield goes pending, is listed by getPurchases, is completed from the pending state,
		// and is then bought again with a fresh purchase.
		tap("Leave the purchase pending");
		next();
		app.getPurchases();
		next();
		app.launchPurchaseFlow("shield");
		tap("Complete the pending purchase");
		next();
		Thread.sleep(1000); // the test data app stores the change in the background
		app.getPurchases();
		next();
		app.launchPurchaseFlow("shield");
		tap("Complete the purchase");
		next();
		app.launchPurchaseFlow("gold_100");
		tap("Fail the purchase");
		next();
		// No tap follows for dragon or for the unknown token: the script expects their answer
		// without a purchase page being shown.
		app.launchPurchaseFlow("dragon");
		next();
		app.consumePurchase("no-such-token");
		next();
		app.billing.dispose();
		System.out.println("disposed");
	}

	/** Waits for the next answer, running the main thread meanwhile. */
	private void next() throws InterruptedException {
		// At most 1000 rounds of idling plus a 20 ms poll, so about 20 seconds pass before the
		// AssertionError.
		for (int i = 0; i < 1000; i++) {
			// Runs the tasks queued on the main looper, so callbacks posted to the main thread are
			// delivered while the test thread waits.
			shadowOf(Looper.getMainLooper()).idle();
			// poll removes the answer, so each next() consumes exactly one.
			if (app.answers.poll(20, TimeUnit.MILLISECONDS) != null) {
				return;
			}
		}
		throw new AssertionError("no answer");
	}

	/**
	 * Taps the purchase page's button with this label: as the page's script would, opens the
	 * button's href in the page, whose WebViewClient takes it.
	 */
	private static void tap(String label) throws InterruptedException {
		WebView page = null;
		// Waits like next(): up to 1000 tries 20 ms apart for a dialog that is showing; a
		// dismissed earlier dialog does not count.
		for (int i = 0; page == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
				// The page is taken as the first child of the dialog's content view.
				page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
			} else if (i == 1000) {
				throw new AssertionError("no purchase page");
			} else {
				Thread.sleep(20);
			}
		}
		// The buttons come from the HTML last passed to loadData on this WebView.
		String html = shadowOf(page).getLastLoadData().data;
		List<String> buttons = new ArrayList<String>();
		String href = null;
		// Only markup of the form href="...">label</button> matches; group 1 is the href, and
		// group 2 is the label, which holds no tags.
		Matcher button = Pattern.compile("href=\"([^\"]*)\">([^<]*)</button>").matcher(html);
		while (button.find()) {
			buttons.add(button.group(2));
			// Keeps the href of the last button whose label equals the asked one; with no match,
			// href stays null.
			href = label.equals(button.group(2)) ? button.group(1) : href;
		}
		System.out.println("   page " + buttons + ", tap: " + label);
		// run() expects the callback that next() waits for to follow from this call; the return
		// value is ignored.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, href);
	}

	/** The app in test mode. */
	public static class ExampleActivity extends Activity {

		/** Path of a package whose assets hold other test data. */
		static final String ASSETS = "assets";

		/**
		 * A thread-safe queue between the callbacks and next(); being unbounded, add never blocks.
		 */
		final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		FlexionBillingService billing;
		/**
		 * Volatile, so the value written in the purchase callback is seen by the test thread
		 * whatever thread the callback runs on.
		 */
		volatile String lastToken;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			final String otherAssets = getIntent().getStringExtra(ASSETS);
			Context context = this;
			// Without the extra, the service gets this activity itself as its context.
			if (otherAssets != null) {
				final AssetManager assets = new AssetManager();
				assets.addAssetPath(otherAssets);
				// Only getAssets is overridden, and every other call goes to the activity, so the
				// service sees the other package's flexion.xml and gp_items.csv but the app's own
				// everything else.
				context = new ContextWrapper(this) {
					@Override
					public AssetManager getAssets() {
						return assets;
					}
				};
			}
			billing = new SimulatedFlexionBillingService(context);
		}

		void isBillingSupported() {
			System.out.println("isBillingSupported(IN_APP)");
			billing.isBillingSupported(ItemType.IN_APP, new BillingSupported());
		}

		void getItemDetails(String... itemIds) {
			System.out.println("getItemDetails(IN_APP, " + Arrays.asList(itemIds) + ")");
			billing.getItemDetails(ItemType.IN_APP, Arrays.asList(itemIds), new ItemDetails());
		}

		void getPurchases() {
			System.out.println("getPurchases(IN_APP, [])");
			billing.getPurchases(ItemType.IN_APP, new ArrayList<String>(), new Purchases());
		}

		void launchPurchaseFlow(String itemId) {
			System.out.println("launchPurchaseFlow(" + itemId + ")");
			billing.launchPurchaseFlow(this, itemId, ItemType.IN_APP, "example payload", new PurchaseFinished());
		}

		void consumePurchase(String token) {
			System.out.println("consumePurchase(" + token + ")");
			billing.consumePurchase(token, new Consumed());
		}

		/**
		 * Prints before queueing, so the printed line always comes before next() can return.
		 */
		private void answer(String text) {
			System.out.println("   -> " + text);
			answers.add(text);
		}

		/**
		 * The shared base: an error from any call also gives one answer, so next() returns on
		 * failures too.
		 */
		private abstract class Answer implements FlexionBillingCallback {
			@Override
			public void onError(BillingError error) {
				answer("onError " + error);
			}
		}

		private class BillingSupported extends Answer implements OnQueryBillingSupportedCallback {
			@Override
			public void onSuccess(ItemType itemType) {
				answer("billing supported for " + itemType);
			}
		}

		private class ItemDetails extends Answer implements OnQueryItemDetailsFinishedCallback {
			@Override
			public void onSuccess(ItemType itemType, Map<String, Item> itemDetails) {
				answer("items " + itemDetails.values());
			}
		}

		private class Purchases extends Answer implements OnQueryGetPurchasesFinishedCallback {
			@Override
			public void onSuccess(ItemType itemType, Map<String, Purchase> purchases) {
				answer("purchases " + purchases.values());
			}
		}

		private class PurchaseFinished extends Answer implements OnPurchaseFinishedCallback {
			@Override
			public void onSuccess(Purchase purchase) {
				// Set before answer(), so the token is already visible to consumePurchase by the
				// time next() takes this answer.
				lastToken = purchase.getToken();
				answer("purchased " + purchase);
			}

			@Override
			public void onPending(Purchase purchase) {
				// A pending purchase leaves lastToken as it was.
				answer("pending " + purchase);
			}

			@Override
			public void onUserCanceled() {
				answer("user canceled");
			}
		}

		private class Consumed extends Answer implements OnConsumeFinishedCallback {
			@Override
			public void onSuccess() {
				answer("consumed");
			}
		}
	}
}

/*
 * Turns the billing service's asynchronous callbacks into values a test can read in order: each
 * Answers callback adds its result to one blocking queue, and next takes them out while running
 * the main looper so work posted there can finish. tap and eventually are bounded polling loops
 * that fail the test instead of hanging. remoteMode and parse prepare a context and test data from
 * strings and the app's assets.
 */
package com.solsalor.sdk.test.billing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;
import android.util.Xml;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import testdataapp.TestDataService;

/** What the billing tests share: callbacks that record their answers, the purchase page, test data. */
class BillingTestSupport {

	/**
	 * Markers queued for callbacks that carry no value; tests compare them with assertEquals.
	 */
	static final String CANCELED = "canceled";
	static final String CONSUMED = "consumed";

	/** Callbacks that queue what they get, and the thread they got it on. */
	static class Answers {
		/**
		 * One queue for all of this object's callbacks, so answers come out in arrival order
		 * whatever callback gave them.
		 */
		private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
		/**
		 * volatile, since a callback thread writes it and the test thread reads it.
		 */
		volatile Thread lastThread;

		private void add(Object answer) {
			// Set before the add, so by the time next returns this answer, lastThread already
			// names the thread that gave it, unless a later answer has overwritten it.
			lastThread = Thread.currentThread();
			answers.add(answer);
		}

		/** The next answer, running the main thread while it waits. */
		Object next() throws InterruptedException {
			// Up to 1000 rounds, each idling the main looper and then polling 10 ms, so about ten
			// seconds before giving up.
			for (int i = 0; i < 1000; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Object answer = answers.poll(10, TimeUnit.MILLISECONDS);
				if (answer != null) {
					return answer;
				}
			}
			throw new AssertionError("no answer");
		}

		BillingError.ResponseType nextError() throws InterruptedException {
			// The cast throws if the next answer is not a BillingError, as when a success arrives.
			return ((BillingError) next()).getResponseType();
		}

		OnQueryBillingSupportedCallback billingSupported() {
			return new OnQueryBillingSupportedCallback() {
				public void onSuccess(ItemType itemType) { add(itemType); }
				public void onError(BillingError error) { add(error); }
			};
		}

		OnQueryItemDetailsFinishedCallback itemDetails() {
			return new OnQueryItemDetailsFinishedCallback() {
				public void onSuccess(ItemType itemType, Map<String, Item> itemDetails) { add(itemDetails); }
				public void onError(BillingError error) { add(error); }
			};
		}

		OnQueryGetPurchasesFinishedCallback purchases() {
			return new OnQueryGetPurchasesFinishedCallback() {
				public void onSuccess(ItemType itemType, Map<String, Purchase> purchases) { add(purchases); }
				public void onError(BillingError error) { add(error); }
			};
		}

		OnPurchaseFinishedCallback purchase() {
			return new OnPurchaseFinishedCallback() {
				public void onSuccess(Purchase purchase) { add(purchase); }
				public void onPending(Purchase purchase) { add(purchase); }
				public void onUserCanceled() { add(CANCELED); }
				public void onError(BillingError error) { add(error); }
			};
		}

		OnConsumeFinishedCallback consume() {
			return new OnConsumeFinishedCallback() {
				public void onSuccess() { add(CONSUMED); }
				public void onError(BillingError error) { add(error); }
			};
		}
	}

	/** Taps an option of the purchase page that shows: as its script would, opens the option's href. */
	static void tap(String option) throws InterruptedException {
		// Up to 1000 rounds of idling and a 10 ms sleep, until the latest dialog exists and is
		// showing.
		for (int i = 0; !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); i++) {
			assertTrue("no purchase page", i < 1000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The page is taken as the first child of the dialog's content view.
		WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		String href = PurchaseOptionsWebView.ACTION_TAG + option;
		// The href must appear in the last HTML loaded, so an option the page does not offer fails
		// here.
		assertTrue("the page offers " + option, shadowOf(page).getLastLoadData().data.contains("href=\"" + href + "\""));
		// Handing the href to the WebViewClient acts as the link click, without running any
		// script.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, href);
	}

	/** Waits until the condition holds, as for a change that the test data app stores in the background. */
	static void eventually(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each sleep; after 500 rounds of 10 ms, about five
		// seconds, the test fails.
		for (int i = 0; !condition.call(); i++) {
			assertTrue("condition never held", i < 500);
			Thread.sleep(10);
		}
	}

	static FlexionSdkTestBillingApi api(TestDataService testDataApp) {
		// onBind(null) hands over the service's binder directly, with no bindService round trip.
		return FlexionSdkTestBillingApi.Stub.asInterface(testDataApp.onBind(null));
	}

	/** The app with its assets/flexion.xml set to useRemoteTestDataService="true". */
	static Context remoteMode() throws Exception {
		Context application = RuntimeEnvironment.getApplication();
		File file = new File(application.getCacheDir(), "remote-assets.apk");
		// The two assets go into a zip under assets/, which the AssetManager below loads as an
		// asset path.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		for (String name : new String[] { "flexion.xml", "gp_items.csv" }) {
			String text = new String(application.getAssets().open(name).readAllBytes(), "UTF-8");
			zip.putNextEntry(new ZipEntry("assets/" + name));
			// Each asset is copied with only the flag changed; text without that exact string is
			// copied as is.
			zip.write(text.replace("useRemoteTestDataService=\"false\"", "useRemoteTestDataService=\"true\"").getBytes("UTF-8"));
		}
		zip.close();
		final AssetManager assets = new AssetManager();
		assets.addAssetPath(file.getPath());
		// Only getAssets is overridden, so every other call goes to the application.
		return new ContextWrapper(application) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	/** Reads a &lt;testData&gt; element, with the app's assets for a CSV import. */
	static BillingTestData parse(String testDataXml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(testDataXml));
		// nextTag moves the parser onto the root start tag before it is handed over.
		parser.nextTag();
		return new BillingXmlParser(new DescriptorXmlParser(RuntimeEnvironment.getApplication().getAssets()))
				.readBillingTestData(parser);
	}
}

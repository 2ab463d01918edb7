/*
 * Each test sets up one rule of the simulated billing and checks the answers that reach the
 * callbacks through the shared Answers queue, read in order by next and nextError. The XML tests
 * parse a testData string, build SimulatedResponses and a SimulatedDatabase from it, and call the
 * static SimulatedFlexionServerLogic methods directly. The others go through a
 * SimulatedFlexionBillingService on the shipped assets or, via remoteMode, on the test data app,
 * tapping options of its purchase page. Writes to the test data app land in the background, so
 * those tests poll with eventually.
 */
package com.solsalor.sdk.test.billing;

import static com.solsalor.sdk.test.billing.BillingTestSupport.CANCELED;
import static com.solsalor.sdk.test.billing.BillingTestSupport.api;
import static com.solsalor.sdk.test.billing.BillingTestSupport.eventually;
import static com.solsalor.sdk.test.billing.BillingTestSupport.parse;
import static com.solsalor.sdk.test.billing.BillingTestSupport.remoteMode;
import static com.solsalor.sdk.test.billing.BillingTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.solsalor.sdk.billing.BillingError.ResponseType;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;
import com.solsalor.sdk.test.service.billing.ParcelableItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testdataapp.TestDataService;

/** The rules that the calls rest on: XML conditions, pending purchases, duplicates, the remote merge. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {

	/**
	 * Two IN_APP items, a and b, that most XML here is built around.
	 */
	private static final String ITEMS = "<items><item id='a' type='IN_APP'/><item id='b' type='IN_APP'/></items>";
	/**
	 * An empty output answers without an error, so IN_APP billing counts as supported.
	 */
	private static final String SUPPORTED = "<isBillingSupported><condition><input type='IN_APP'/><output/></condition></isBillingSupported>";

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final BillingTestSupport.Answers answers = new BillingTestSupport.Answers();
	private SimulatedFlexionBillingService service;

	@After
	public void dispose() {
		// Only tests that go through the service set it; the ones calling
		// SimulatedFlexionServerLogic directly leave it null.
		if (service != null) {
			service.dispose();
		}
	}

	@Test
	public void conditionsAnswerTheirErrorForTheirExactInputBeforeAnythingElse() throws Exception {
		BillingTestData data = parse("<testData>" + ITEMS + SUPPORTED
				+ "<purchases><purchase type='IN_APP' itemId='a' state='PURCHASED' token='t-a'/></purchases>"
				+ "<getItemDetails><condition><input type='IN_APP' itemIds='a'/><output responseType='ITEM_UNAVAILABLE'/></condition></getItemDetails>"
				+ "<getPurchases><condition><input type='IN_APP' itemIds='a, b'/><output responseType='REQUEST_FAILED'/></condition></getPurchases>"
				+ "<consumePurchase><condition><input purchaseToken='t-a'/><output responseType='REQUEST_FAILED'/></condition></consumePurchase>"
				+ "</testData>");
		SimulatedResponses responses = new SimulatedResponses(data);
		SimulatedDatabase database = new SimulatedDatabase(activity, data);

		// A request for exactly a matches the condition and fails with ITEM_UNAVAILABLE; b, a is
		// another input, so it answers both items.
		getItemDetails(responses, database, "a");
		assertEquals(ResponseType.ITEM_UNAVAILABLE, answers.nextError());
		getItemDetails(responses, database, "b", "a");
		assertEquals(2, ((Map<?, ?>) answers.next()).size());

		// The condition's 'a, b' matches a request for b then a, so neither the id order nor
		// spaces after commas count.
		SimulatedFlexionServerLogic.simulateGetPurchases(ItemType.IN_APP, Arrays.asList("b", "a"), responses.onQueryPurchasedFinishedResponses,
				responses.onQueryBillingSupportedResponses, database.PURCHASES, answers.purchases());
		assertEquals(ResponseType.REQUEST_FAILED, answers.nextError());

		SimulatedFlexionServerLogic.simulateConsumePurchase("t-a", responses.onConsumeFinishedResponses, database.PURCHASES, answers.consume());
		assertEquals(ResponseType.REQUEST_FAILED, answers.nextError());
		// A consume that fails by condition leaves the purchase and its token t-a in the database.
		assertEquals("t-a", database.PURCHASES.get(ItemType.IN_APP, "a").getToken());
	}

	@Test
	public void anUnsupportedItemTypeFailsEveryCallOnIt() throws Exception {
		BillingTestData data = parse("<testData>" + ITEMS + "<isBillingSupported><condition><input type='IN_APP'/>"
				+ "<output responseType='REQUEST_FAILED' message='no billing'/></condition></isBillingSupported></testData>");
		SimulatedResponses responses = new SimulatedResponses(data);
		SimulatedDatabase database = new SimulatedDatabase(activity, data);

		SimulatedFlexionServerLogic.simulateIsBillingSupported(ItemType.IN_APP, responses.onQueryBillingSupportedResponses, answers.billingSupported());
		assertEquals(ResponseType.REQUEST_FAILED, answers.nextError());
		// With no ids at all, item details still fail, since they are given the billing-supported
		// responses too.
		getItemDetails(responses, database);
		assertEquals(ResponseType.REQUEST_FAILED, answers.nextError());
		SimulatedFlexionServerLogic.simulateSuccessfulPurchase(database.ITEMS.get(ItemType.IN_APP, "a"), "payload",
				responses.onQueryBillingSupportedResponses, database.PURCHASES, answers.purchase());
		assertEquals(ResponseType.REQUEST_FAILED, answers.nextError());
		// The refused purchase stores nothing.
		assertEquals(null, database.PURCHASES.get(ItemType.IN_APP, "a"));
	}

	@Test
	public void purchasePageRefusesUnknownAndOwnedItemsAndAnswersErrorAndCancel() throws Exception {
		service = new SimulatedFlexionBillingService(activity);
		// dragon is not among the shipped items and fails before any page shows, so no tap
		// follows; no_ads, owned in the shipped data, is refused only once PURCHASE is tapped.
		service.launchPurchaseFlow(activity, "dragon", ItemType.IN_APP, "payload", answers.purchase());
		assertEquals(ResponseType.ITEM_UNAVAILABLE, answers.nextError());
		service.launchPurchaseFlow(activity, "no_ads", ItemType.IN_APP, "payload", answers.purchase());
		tap(PurchaseOptions.PURCHASE);
		assertEquals(ResponseType.ITEM_ALREADY_OWNED, answers.nextError());
		service.launchPurchaseFlow(activity, "gold_100", ItemType.IN_APP, "payload", answers.purchase());
		tap(PurchaseOptions.ERROR);
		assertEquals(ResponseType.REQUEST_FAILED, answers.nextError());
		service.launchPurchaseFlow(activity, "gold_100", ItemType.IN_APP, "payload", answers.purchase());
		tap(PurchaseOptions.CANCEL);
		// Cancel answers the CANCELED marker from onUserCanceled, not an error.
		assertEquals(CANCELED, answers.next());
	}

	@Test
	public void pendingPurchasesOnLocalData() throws Exception {
		service = new SimulatedFlexionBillingService(activity);
		// Locally, the cancel counts as stored once a fresh SimulatedPurchasesData read no longer
		// finds gold_100.
		pendingPurchaseRules(() -> new SimulatedPurchasesData(activity).get(ItemType.IN_APP, "gold_100") == null);
	}

	@Test
	public void pendingPurchasesOnRemoteData() throws Exception {
		TestDataService testDataApp = TestDataService.install();
		service = new SimulatedFlexionBillingService(remoteMode());
		// Asking for gold_100's details puts the item in the test data app, keyed by this app's
		// package name; the wait below confirms it before any purchase.
		service.getItemDetails(ItemType.IN_APP, Collections.singletonList("gold_100"), answers.itemDetails());
		answers.next();
		String app = activity.getPackageName();
		eventually(() -> api(testDataApp).getItems(app).size() == 1);
		pendingPurchaseRules(() -> api(testDataApp).getPurchases(app).isEmpty());
	}

	/**
	 * A pending purchase is left out of getPurchases, and the item's purchase page offers only the
	 * pending options: cancelling makes the item buyable again (once the cancel is stored),
	 * completing makes it owned.
	 */
	private void pendingPurchaseRules(Callable<Boolean> cancelStored) throws Exception {
		purchase(PurchaseOptions.PENDING);
		assertEquals(PurchaseState.PENDING, ((Purchase) answers.next()).getState());
		assertFalse(purchases().containsKey("gold_100"));
		purchase(PurchaseOptions.PENDING_TO_CANCELED);
		assertEquals(CANCELED, answers.next());
		// The cancel is stored in the background, so the wait is needed before the item is bought
		// again.
		eventually(cancelStored);
		purchase(PurchaseOptions.PENDING);
		assertEquals(PurchaseState.PENDING, ((Purchase) answers.next()).getState());
		purchase(PurchaseOptions.PENDING_TO_PURCHASED);
		// Completing the pending purchase from this page answers CANCELED to its callback; the
		// ownership shows up in getPurchases only later, hence the wait.
		assertEquals(CANCELED, answers.next());
		eventually(() -> purchases().containsKey("gold_100"));
		assertEquals(PurchaseState.PURCHASED, purchases().get("gold_100").getState());
	}

	@Test
	public void duplicatesInTheXmlAreRefused() throws Exception {
		String purchase = "<purchase type='IN_APP' itemId='a' state='PURCHASED' token='t'/>";
		// The base data parses, so each failure below comes only from its own change.
		parse("<testData>" + ITEMS + "<purchases>" + purchase + "</purchases></testData>");
		// In turn: item a twice; shield both in the XML and in the gp_items.csv import; two
		// purchases of a with tokens t and u; one token t on items a and b; two conditions whose
		// id lists a,b and b, a are the same set.
		for (String testData : Arrays.asList(
				ITEMS.replace("'b'", "'a'"),
				"<items><item id='shield' type='IN_APP'/></items><gpItemCsvImport assetFilePath='gp_items.csv' priceCurrencyCode='GBP'/>",
				ITEMS + "<purchases>" + purchase + purchase.replace("'t'", "'u'") + "</purchases>",
				ITEMS + "<purchases>" + purchase + purchase.replace("'a'", "'b'") + "</purchases>",
				ITEMS + "<getItemDetails><condition><input type='IN_APP' itemIds='a,b'/><output/></condition>"
						+ "<condition><input type='IN_APP' itemIds='b, a'/><output/></condition></getItemDetails>")) {
			try {
				parse("<testData>" + testData + "</testData>");
				// fail throws AssertionError, an Error and not an Exception, so the catch below
				// does not swallow it.
				fail("accepted " + testData);
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void remoteItemDetailsMergeTheTestDataAppsItemsWithLocalAndStandInItems() throws Exception {
		TestDataService testDataApp = TestDataService.install();
		String app = activity.getPackageName();
		ParcelableItem edited = new ParcelableItem();
		edited.itemId = "gold_100";
		edited.typeStr = "IN_APP";
		edited.price = "£5.00";
		edited.priceAmountMicros = 5000000L;
		// The test data app first holds only gold_100, edited to £5.00 or 5,000,000 micros.
		api(testDataApp).setItems(app, Collections.singletonList(edited));
		service = new SimulatedFlexionBillingService(remoteMode());

		service.getItemDetails(ItemType.IN_APP, Arrays.asList("gold_100", "shield", "mystery"), answers.itemDetails());
		Map<String, Item> items = (Map<String, Item>) answers.next();
		// gold_100 takes the app's edited price, shield its CSV price, and mystery, in neither the
		// app nor the shipped items, still gets an item priced £3.99.
		assertEquals(Arrays.asList("£5.00", "1.49 GBP", "£3.99"),
				Arrays.asList(items.get("gold_100").getPrice(), items.get("shield").getPrice(), items.get("mystery").getPrice()));
		// The merged items are written back to the app in the background, three in all.
		eventually(() -> api(testDataApp).getItems(app).size() == 3);

		// the test data app now holds all three: its edited price stays
		service.getItemDetails(ItemType.IN_APP, Arrays.asList("gold_100", "shield", "mystery"), answers.itemDetails());
		assertEquals("£5.00", ((Map<String, Item>) answers.next()).get("gold_100").getPrice());
	}

	@Test
	public void storedDataIsReadBackAndLeavesNoFileOpen() throws Exception {
		// The entries of /proc/self/fd are this process's open descriptors, so this check needs
		// Linux.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 100; i++) {
			Utils.persistObject(activity, "stored", Integer.valueOf(i));
			assertEquals(Integer.valueOf(i), Utils.readObject(activity, "stored"));
		}
		// A leak of one descriptor per call would add 200 over 100 rounds of two calls, well past
		// the 50 left for unrelated descriptors.
		assertTrue(new File("/proc/self/fd").list().length < open + 50);
	}

	private void getItemDetails(SimulatedResponses responses, SimulatedDatabase database, String... itemIds) {
		SimulatedFlexionServerLogic.simulateGetItemDetails(ItemType.IN_APP, Arrays.asList(itemIds), responses.onQueryItemDetailsFinishedResponses,
				responses.onQueryBillingSupportedResponses, database.ITEMS, answers.itemDetails());
	}

	private void purchase(String option) throws Exception {
		service.launchPurchaseFlow(activity, "gold_100", ItemType.IN_APP, "payload", answers.purchase());
		tap(option);
	}

	private Map<String, Purchase> purchases() throws Exception {
		// An empty id list answers every IN_APP purchase, which the checks on gold_100 rely on.
		service.getPurchases(ItemType.IN_APP, new ArrayList<String>(), answers.purchases());
		return (Map<String, Purchase>) answers.next();
	}
}

/*
 * Calls each method of SimulatedFlexionBillingService once and checks the answer its callback
 * gives through BillingTestSupport.Answers. Local tests use the service built for each test on a
 * started Activity; the remote ones replace it with one built on remoteMode and check what lands
 * in the test data app through its binder API. After each test, dispose is called on whichever
 * service the field then holds.
 */
package com.solsalor.sdk.test.billing;

import static com.solsalor.sdk.test.billing.BillingTestSupport.CONSUMED;
import static com.solsalor.sdk.test.billing.BillingTestSupport.api;
import static com.solsalor.sdk.test.billing.BillingTestSupport.eventually;
import static com.solsalor.sdk.test.billing.BillingTestSupport.remoteMode;
import static com.solsalor.sdk.test.billing.BillingTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testdataapp.TestDataService;

/** Each call of the service, as an app in test mode makes it, on the shipped assets/flexion.xml. */
@RunWith(RobolectricTestRunner.class)
public class SimulatedFlexionBillingServiceTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final BillingTestSupport.Answers answers = new BillingTestSupport.Answers();
	private SimulatedFlexionBillingService service = new SimulatedFlexionBillingService(activity);

	@After
	public void dispose() {
		service.dispose();
	}

	@Test
	public void isBillingSupportedAnswersOnItsOwnThread() throws Exception {
		service.isBillingSupported(ItemType.IN_APP, answers.billingSupported());
		// On success isBillingSupported answers the item type itself.
		assertEquals(ItemType.IN_APP, answers.next());
		// The answer must come from another thread than the caller's, so the callback is not run
		// inline.
		assertNotSame(Thread.currentThread(), answers.lastThread);
	}

	@Test
	public void getItemDetailsAnswersTheXmlItemsAndTheCsvImport() throws Exception {
		// An empty id list asks for every IN_APP item: the five shipped ones.
		service.getItemDetails(ItemType.IN_APP, new ArrayList<String>(), answers.itemDetails());
		Map<String, Item> items = (Map<String, Item>) answers.next();
		assertEquals(new TreeSet<String>(Arrays.asList("gold_100", "no_ads", "sword", "shield", "potion")), items.keySet());
		Item shield = items.get("shield");
		// shield's values come from the CSV import; its price 1.49 matches 1,490,000 micros at a
		// million micros per unit.
		assertEquals(Arrays.asList("Shield", "A strong shield", "1.49 GBP", 1490000L, "GBP"), Arrays.asList(shield.getTitle(),
				shield.getDescription(), shield.getPrice(), shield.getPriceAmountMicros(), shield.getPriceCurrencyCode()));
	}

	@Test
	public void getPurchasesAnswersTheOwnedPurchase() throws Exception {
		// no_ads is owned in the shipped data, under token token-no-ads.
		service.getPurchases(ItemType.IN_APP, Collections.singletonList("no_ads"), answers.purchases());
		Purchase noAds = ((Map<String, Purchase>) answers.next()).get("no_ads");
		assertEquals("token-no-ads", noAds.getToken());
		assertEquals(PurchaseState.PURCHASED, noAds.getState());
	}

	@Test
	public void purchasePageCompletesThePurchase() throws Exception {
		service.launchPurchaseFlow(activity, "gold_100", ItemType.IN_APP, "payload", answers.purchase());
		tap(PurchaseOptions.PURCHASE);
		Purchase purchase = (Purchase) answers.next();
		// The developer payload given to launchPurchaseFlow comes back unchanged on the purchase.
		assertEquals(Arrays.asList("gold_100", PurchaseState.PURCHASED, "payload"),
				Arrays.asList(purchase.getItemId(), purchase.getState(), purchase.getDeveloperPayload()));
	}

	@Test
	public void consumePurchaseRemovesTheOwnedPurchase() throws Exception {
		service.launchPurchaseFlow(activity, "gold_100", ItemType.IN_APP, "payload", answers.purchase());
		tap(PurchaseOptions.PURCHASE);
		String token = ((Purchase) answers.next()).getToken();
		service.consumePurchase(token, answers.consume());
		assertEquals(CONSUMED, answers.next());
		// Once consumed the purchase is gone, so the same token again answers ITEM_NOT_OWNED.
		service.consumePurchase(token, answers.consume());
		assertEquals(BillingError.ResponseType.ITEM_NOT_OWNED, answers.nextError());
	}

	@Test
	public void remoteTestDataIsReadAndWrittenInTheTestDataApp() throws Exception {
		TestDataService testDataApp = TestDataService.install();
		service = new SimulatedFlexionBillingService(remoteMode());
		String app = activity.getPackageName();
		service.getItemDetails(ItemType.IN_APP, Collections.singletonList("gold_100"), answers.itemDetails());
		assertTrue(((Map<?, ?>) answers.next()).containsKey("gold_100"));
		// The item reaches the app in the background, hence the wait; the purchase and the consume
		// below are checked right after their answers, so those writes are done by the time the
		// callbacks run.
		eventually(() -> api(testDataApp).getItems(app).size() == 1);
		service.launchPurchaseFlow(activity, "gold_100", ItemType.IN_APP, "payload", answers.purchase());
		tap(PurchaseOptions.PURCHASE);
		String token = ((Purchase) answers.next()).getToken();
		// The one stored purchase must carry the token the callback gave.
		assertEquals(token, api(testDataApp).getPurchases(app).get(0).token);
		service.consumePurchase(token, answers.consume());
		assertEquals(CONSUMED, answers.next());
		assertTrue(api(testDataApp).getPurchases(app).isEmpty());
	}

	@Test
	public void disposeClosesTheRemoteConnection() throws Exception {
		TestDataService.install();
		service = new SimulatedFlexionBillingService(remoteMode());
		service.getPurchases(ItemType.IN_APP, new ArrayList<String>(), answers.purchases());
		// Waiting for an answer means the remote connection is in use before dispose.
		answers.next();
		service.dispose();
		// Exactly one connection is unbound: the one to the test data app.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}

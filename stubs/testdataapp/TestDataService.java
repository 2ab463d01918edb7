/*
 * Stand-in for the separate test data app that keeps the items and purchases of apps in test mode
 * (another program). Its billing service keeps them in memory, per package id, and serves them
 * through FlexionSdkTestBillingApi, bound by the action FlexionSdkTestAIDLActions.REMOTE_TEST_BILLING_SERVICE.
 * install() puts it on Robolectric's device.
 */
package testdataapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.solsalor.sdk.test.service.FlexionSdkTestAIDLActions;
import com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi;
import com.solsalor.sdk.test.service.billing.ParcelableItem;
import com.solsalor.sdk.test.service.billing.ParcelablePurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TestDataService extends Service {

	private final Map<String, List<ParcelablePurchase>> purchases = new HashMap<String, List<ParcelablePurchase>>();
	private final Map<String, List<ParcelableItem>> items = new HashMap<String, List<ParcelableItem>>();

	private final FlexionSdkTestBillingApi.Stub binder = new FlexionSdkTestBillingApi.Stub() {

		@Override
		public List<String> getAppsWithPurchases() {
			synchronized (purchases) {
				return new ArrayList<String>(purchases.keySet());
			}
		}

		@Override
		public List<ParcelablePurchase> getPurchases(String packId) {
			synchronized (purchases) {
				return copy(purchases.get(packId));
			}
		}

		@Override
		public void setPurchases(String packId, List<ParcelablePurchase> purchaseList) {
			synchronized (purchases) {
				purchases.put(packId, copy(purchaseList));
			}
		}

		@Override
		public List<String> getAppsWithItems() {
			synchronized (items) {
				return new ArrayList<String>(items.keySet());
			}
		}

		@Override
		public void setItems(String packId, List<ParcelableItem> itemList) {
			synchronized (items) {
				items.put(packId, copy(itemList));
			}
		}

		@Override
		public List<ParcelableItem> getItems(String packId) {
			synchronized (items) {
				return copy(items.get(packId));
			}
		}
	};

	/** The caller gets and leaves its own list, as across processes. */
	private static <T> List<T> copy(List<T> list) {
		return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Installs the test data app beside the app under test; returns its running billing service. */
	public static TestDataService install() {
		Application application = RuntimeEnvironment.getApplication();
		ComponentName component = new ComponentName("com.solsalor.testdata", TestDataService.class.getName());
		String action = FlexionSdkTestAIDLActions.REMOTE_TEST_BILLING_SERVICE;
		shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
		shadowOf(application.getPackageManager()).addIntentFilterForService(component, new IntentFilter(action));
		TestDataService service = Robolectric.setupService(TestDataService.class);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(action).setComponent(component), component, service.binder);
		return service;
	}
}

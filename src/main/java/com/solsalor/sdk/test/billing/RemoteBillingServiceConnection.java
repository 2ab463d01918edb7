/*
 * Lazily created singleton guarded by the class lock; getStub turns the bound IBinder into the
 * billing API.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;
import android.os.IBinder;

import com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi;

/**
 * The one connection to the test data app's billing service; once closed, the next getInstance
 * binds anew.
 */
class RemoteBillingServiceConnection extends AbsRemoteServiceConnection<FlexionSdkTestBillingApi> {

	private static RemoteBillingServiceConnection instance;

	private RemoteBillingServiceConnection(Context context) {
		super(context);
	}

	static synchronized RemoteBillingServiceConnection getInstance(Context context) {
		if (instance == null) {
			// The first caller's context is kept; later contexts are ignored until the connection
			// is closed.
			instance = new RemoteBillingServiceConnection(context);
		}
		return instance;
	}

	@Override
	FlexionSdkTestBillingApi getStub(IBinder service) {
		return FlexionSdkTestBillingApi.Stub.asInterface(service);
	}

	@Override
	public void closeConnection() {
		super.closeConnection();
		synchronized (RemoteBillingServiceConnection.class) {
			// Clears the field only while it still points here, so closing an older connection
			// leaves a newer one in place.
			if (instance == this) {
				instance = null;
			}
		}
	}
}

/*
 * Binds to a remote billing service at construction and hands its API to callers once it is
 * available. onServiceConnected stores the API built by the subclass's getStub. connect delivers
 * that API at once, or starts a thread that polls for it. closeConnection sets a shutdown flag
 * that ends pending waits and makes later connection callbacks ignored, then unbinds.
 */
package com.solsalor.sdk.test.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.solsalor.sdk.test.service.FlexionSdkTestAIDLActions;

abstract class AbsRemoteServiceConnection<REMOTE_API> implements ServiceConnection, IConnection {

	private static final long TIMEOUT_TIME_IN_MILLISEC = 10000;
	private static final long CHECK_CONNECTION_PERIOD_IN_MILLISEC = 800;

	private final Context context;
	/**
	 * Volatile because the binding callbacks set it and polling threads read it without taking the
	 * lock.
	 */
	private volatile REMOTE_API remoteServiceApi;
	private volatile boolean isShuttingDown;

	AbsRemoteServiceConnection(Context context) {
		this.context = context;
		startConnection();
	}

	private void startConnection() {
		Intent it = new Intent(FlexionSdkTestAIDLActions.REMOTE_TEST_BILLING_SERVICE);
		// A service intent must be explicit: the test data app's service is looked up by the action.
		// Without that app nothing is bound, and calls time out.
		ResolveInfo testDataApp = context.getPackageManager().resolveService(it, 0);
		if (testDataApp != null) {
			it.setClassName(testDataApp.serviceInfo.packageName, testDataApp.serviceInfo.name);
			context.bindService(it, this, Context.BIND_AUTO_CREATE);
		}
	}

	public Context getContext() {
		return context;
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		this.remoteServiceApi = null;
		FSdkTestLog.warn("Disconnected from Flexion Test Data app!!");
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service) {
		if (!isShuttingDown) {
			this.remoteServiceApi = getStub(service);
			FSdkTestLog.info("Connected to Flexion Test Data app!");
		}
	}

	public synchronized void connect(final IRemoteConnection<REMOTE_API> connection) {
		if (remoteServiceApi != null) {
			connection.onConnected(remoteServiceApi);
		} else {
			FSdkTestLog.info("Waiting for remote Flexion Test Data app...");
			new Thread(new Runnable() {

				@Override
				public void run() {
					waitForConnection(connection);
				}
			}).start();
		}
	}

	/**
	 * Checks every 800 ms for up to 10 s, so it makes at most 13 sleeps before giving up, and both
	 * callbacks run on this waiting thread. A shutdown during the wait also ends in onTimeout,
	 * since the API is null by then. An interruption restores the interrupt flag and calls neither
	 * callback.
	 */
	private void waitForConnection(final IRemoteConnection<REMOTE_API> connection) {
		long timeout = System.currentTimeMillis() + TIMEOUT_TIME_IN_MILLISEC;

		try {
			while (remoteServiceApi == null && System.currentTimeMillis() < timeout && !isShuttingDown) {
				Thread.sleep(CHECK_CONNECTION_PERIOD_IN_MILLISEC);
			}
			if (remoteServiceApi == null) {
				FSdkTestLog.warn("Remote call to Flexion Test Data app timed out!");
				connection.onTimeout();
			} else {
				connection.onConnected(remoteServiceApi);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public synchronized void closeConnection() {
		isShuttingDown = true;
		remoteServiceApi = null;
		try {
			// Android throws here when this connection was never bound, as when no service matched
			// the action, and that exception is caught.
			context.unbindService(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	abstract REMOTE_API getStub(IBinder service);

	public interface IRemoteConnection<T> {
		void onConnected(T remoteApi);

		void onTimeout();
	}
}

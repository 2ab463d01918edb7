/*
 * Reads and writes the simulated purchases and items kept by a remote test app, keyed by this
 * app's package name. Each of the four data methods hands an IRemoteConnection to connect, which
 * starts a new thread and connects through RemoteBillingServiceConnection.getInstance(context).
 * The connection then calls onConnected with the service API, or onTimeout. onConnected makes one
 * remote call, wraps or converts the data, and reports the result to the method's callback.
 * Timeouts arrive as a TimeoutException, and any exception from the remote call or conversion goes
 * through handleError. closeConnection closes the connection obtained from getInstance(context).
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;

import com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi;

import java.util.concurrent.TimeoutException;

class RemoteDataGateway {

	private final Context context;
	
	RemoteDataGateway(Context context) {
		
		this.context = context;
	}
	
	/**
	 * The calling app's package name is the id passed to every remote get and set call.
	 */
	String getAppId() {
		return context.getPackageName();
	}
	
	void getRemotePurchasesData(final IRemotePurchasesDataCallback getPurchaseCallback) {
		
		log("calling getRemotePurchasesData...");
		connect(new AbsRemoteServiceConnection.IRemoteConnection<FlexionSdkTestBillingApi>() {
			
			@Override
			public void onTimeout() {

				getPurchaseCallback.onError(new TimeoutException("Connection to remote test app timed out!"));
			}			
			
			@Override
			public void onConnected(FlexionSdkTestBillingApi remoteServiceApi) {
				try {				
	 				// The raw result is wrapped before logging and callback; an exception from
	 				// either the remote call or the wrapping lands in the catch below.
	 				SimulatedPurchasesDataRemote remoteData = new SimulatedPurchasesDataRemote(remoteServiceApi.getPurchases(getAppId()));
					log("getRemotePurchasesData - success! remote app returned :[" + remoteData + "]");					
					// With a null callback a successful result is only logged.
					if (getPurchaseCallback != null) {
						getPurchaseCallback.onSuccess(remoteData);
					}
				} catch (Exception e) {
					log("getRemotePurchasesData - failed! remote call failed due to: " + e.getMessage());
					handleError(getPurchaseCallback, e);
				}
			}
		});
	}	
	
	void setRemotePurchasesData(final SimulatedPurchasesDataRemote remoteData, final IRemotePurchasesDataCallback setPurchaseCallback) {
		
		log("calling setRemotePurchasesData([" + remoteData + "])");

		connect(new AbsRemoteServiceConnection.IRemoteConnection<FlexionSdkTestBillingApi>() {

			@Override
			public void onTimeout() {
				
				if (setPurchaseCallback != null) {
					setPurchaseCallback.onError(new TimeoutException("Connection to remote test app timed out!"));
				}
			}			
			
			@Override
			public void onConnected(FlexionSdkTestBillingApi remoteServiceApi) {
				try {

					// Replaces the stored purchases with the converted contents of remoteData; on
					// success the callback receives that same remoteData rather than a fresh read.
					remoteServiceApi.setPurchases(getAppId(), remoteData.toParcelablePurchases());
					log("setRemotePurchasesData - success!");					
					if (setPurchaseCallback != null) {
						setPurchaseCallback.onSuccess(remoteData);
					}
				} catch (Exception ex) {
					log("setRemotePurchasesData - failed! due to: " + ex.getMessage());
					handleError(setPurchaseCallback, ex);
				}
			}
		});
	}

	void getRemoteItemsData(final IRemoteItemsDataCallback getItemsCallback) {
		
		log("calling getRemoteItemsData...");
		connect(new AbsRemoteServiceConnection.IRemoteConnection<FlexionSdkTestBillingApi>() {
			
			@Override
			public void onTimeout() {

				getItemsCallback.onError(new TimeoutException("Connection to remote test app timed out!"));
			}			
			
			@Override
			public void onConnected(FlexionSdkTestBillingApi remoteServiceApi) {
				try {
					SimulatedItemsDataRemote remoteData = new SimulatedItemsDataRemote(remoteServiceApi.getItems(getAppId()));
					log("getRemoteItemsData - success! remote app returned :[" + remoteData + "]");
					if (getItemsCallback != null) {
						getItemsCallback.onSuccess(remoteData);
					}
				} catch (Exception e) {
					log("getRemoteItemsData - failed! remote call failed due to: " + e.getMessage());
					handleError(getItemsCallback, e);
				}
			}
		});
	}
		
	void setRemoteItemsData(final SimulatedItemsDataRemote remoteData, final IRemoteItemsDataCallback setItemsCallback) {
		
		log("calling setRemoteItemsData([" + remoteData + "])");
		connect(new AbsRemoteServiceConnection.IRemoteConnection<FlexionSdkTestBillingApi>() {

			@Override
			public void onTimeout() {
				
				setItemsCallback.onError(new TimeoutException("Connection to remote test app timed out!"));
			}			

			@Override
			public void onConnected(FlexionSdkTestBillingApi remoteServiceApi) {
				try {
					remoteServiceApi.setItems(getAppId(), remoteData.toParcelableItems());
					log("setRemoteItemsData - success!");
					if (setItemsCallback != null) {
						setItemsCallback.onSuccess(remoteData);
					}
				} catch (Exception ex) {
					log("setRemoteItemsData - failed! due to: " + ex.getMessage());
					handleError(setItemsCallback, ex);
				}
			}
		});
	}
	
	/**
	 * Routes an exception to the callback when there is one; with no callback the only trace is
	 * the printed stack trace. Both callback types qualify because they extend
	 * IRemoteDataErrorCallback.
	 */
	private void handleError(IRemoteDataErrorCallback callback, Exception ex) {
		
		if (callback != null) {
			callback.onError(ex);
		} else {
			ex.printStackTrace();
		}
	}

	/**
	 * Each call starts its own thread, so the data methods return at once and their results arrive
	 * only through the callbacks.
	 */
	private void connect(final AbsRemoteServiceConnection.IRemoteConnection<FlexionSdkTestBillingApi> remoteConnection) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				RemoteBillingServiceConnection.getInstance(context).connect(remoteConnection);
			}
		}).start();
	}
	
	/**
	 * Runs on the caller's thread, unlike connect.
	 */
	public void closeConnection() {

		RemoteBillingServiceConnection.getInstance(context).closeConnection();
	}

	private interface IRemoteDataErrorCallback {
		void onError(Exception ex);
	}
	
	interface IRemotePurchasesDataCallback extends IRemoteDataErrorCallback {
		void onSuccess(SimulatedPurchasesDataRemote remoteData);
	}

	interface IRemoteItemsDataCallback extends IRemoteDataErrorCallback {
		void onSuccess(SimulatedItemsDataRemote remoteData);
	}
	
	/**
	 * Every gateway message goes to the debug log with a common prefix.
	 */
	private static void log(String message) {
		
		FSdkTestLog.debug("Flexion Test Remote-gateway: "+ message);
	}
}

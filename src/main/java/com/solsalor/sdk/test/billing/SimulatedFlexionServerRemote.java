/*
 * Implements the billing server against data held by a separate remote app. Item and purchase data
 * are fetched asynchronously through RemoteDataGateway and handed, together with the simulated
 * response settings from the local server, to SimulatedFlexionServerLogic, which reports to the
 * caller's callback. Billing-support queries go straight to the local server. Each operation
 * builds a gateway callback and then starts the fetch, so results arrive only through that
 * callback. hasPendingPurchase blocks on a latch until the gateway answers. The pending-purchase
 * transitions read the remote purchases, change one entry and write the whole set back.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.content.Context;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.BillingException;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class SimulatedFlexionServerRemote implements IFlexionBillingServer {
	
	/**
	 * Supplies the simulated response settings through getResponses() and answers
	 * isBillingSupported on its own.
	 */
	private final SimulatedFlexionServerLocal localServer;
	private final RemoteDataGateway remoteDataGateway;
    /**
     * Set by the gateway callback in hasPendingPurchase and read once the latch releases; each
     * call first resets it to false.
     */
    private boolean hasPendingPurchase = false;

	public SimulatedFlexionServerRemote(Context context) {
		this.localServer = new SimulatedFlexionServerLocal(context);
		this.remoteDataGateway =  new RemoteDataGateway(context);
	}
	
	@Override
	public void isBillingSupported(final ItemType itemType, final OnQueryBillingSupportedCallback callback) throws BillingException {
		log("isBillingSupported(" + itemType + ", " + callback + ")... will call local server as remote isBillingSupported() is not supported yet!");
		this.localServer.isBillingSupported(itemType, callback);
	}

	@Override
	public void getItemDetails(final ItemType itemType, final List<String> itemIds, 
							   final OnQueryItemDetailsFinishedCallback callback) throws BillingException {
		// The handler keeps the query, the local server and the gateway, and the gateway passes it
		// the fetched remote item data.
		RemoteGetItemDetailsCallbackHandler remoteHandler = 
				new RemoteGetItemDetailsCallbackHandler(itemType, itemIds, callback, localServer, remoteDataGateway);
		log("getItemDetails(" + itemType + ", " + itemIds + "," + callback + ")");
		remoteDataGateway.getRemoteItemsData(remoteHandler);
	}

	@Override
	public void getPurchases(final ItemType itemType, final List<String> itemIds, 
							 final OnQueryGetPurchasesFinishedCallback callback) throws BillingException {
		// Read before the asynchronous request so the anonymous callback can use it; capturing it
		// requires a final local.
		final SimulatedResponses simulatedResponses = localServer.getResponses();
		log("getPurchases(" + itemType + ", " + itemIds + "," + callback + ")");
		remoteDataGateway.getRemotePurchasesData(new RemoteDataGateway.IRemotePurchasesDataCallback() {
			
			@Override
			public void onSuccess(SimulatedPurchasesDataRemote remotePurchasesData) {
				// On success, the remote purchases and the configured query and billing-supported
				// responses decide what the caller's callback receives.
				SimulatedFlexionServerLogic.simulateGetPurchases(itemType, itemIds, 
						simulatedResponses.onQueryPurchasedFinishedResponses, 
						simulatedResponses.onQueryBillingSupportedResponses, 
						remotePurchasesData,
						callback);
			}
			
			@Override
			public void onError(Exception ex) {
				FSdkTestLog.error("Failed to get purchases from remote flexion test data app", ex);
				// Any failure to reach the remote data is reported to the caller as REQUEST_FAILED
				// rather than thrown.
				SimulatedFlexionServerLogic.simulateBillingError(BillingError.ResponseType.REQUEST_FAILED, 
						"Failed to get purchases from remote flexion test data app", callback);
			}
		});
	}

	@Override
	public void consumePurchase(String purchaseToken, OnConsumeFinishedCallback callback) throws BillingException {
		RemoteConsumePurchaseCallbackHandler remoteHandler = new RemoteConsumePurchaseCallbackHandler(
				purchaseToken,localServer.getResponses(), remoteDataGateway, callback);
		log("consumePurchase(" + purchaseToken + ", " + callback + ")");
		remoteDataGateway.getRemotePurchasesData(remoteHandler);
	}
	
	@Override
	public void launchPurchaseFlow(final Activity activity, final String itemId, final ItemType itemType,
								   final String payload, final OnPurchaseFinishedCallback callback) throws BillingException {
		// The item must exist in the remote item data before a flow starts; an unknown id or type
		// yields ITEM_UNAVAILABLE instead.
		remoteDataGateway.getRemoteItemsData(new RemoteDataGateway.IRemoteItemsDataCallback() {
			
			@Override
			public void onSuccess(SimulatedItemsDataRemote remoteItemsData) {
				Item item = remoteItemsData.get(itemType, itemId);
				if (item != null) {
					log("launchPurchaseFlow(" + Utils.className(activity) + ", " + itemId + ", " + itemType + ", " + 
										payload + ", " + callback + ")");
					// This instance is passed to the shared logic as the server the purchase flow
					// runs against.
					SimulatedFlexionServerLogic.launchPurchaseFlow(SimulatedFlexionServerRemote.this, activity, item, payload, callback);
				} else {
					SimulatedFlexionServerLogic.simulateBillingError(
							BillingError.ResponseType.ITEM_UNAVAILABLE,
							"Item NOT FOUND {ItemId: " + itemId + ", itemType: "+ itemType +"}",
							callback );
				}
			}
			
			@Override
			public void onError(Exception ex) {
				FSdkTestLog.error("Failed to validate purchasing item from remote flexion test data app", ex);
				SimulatedFlexionServerLogic.simulateBillingError(BillingError.ResponseType.REQUEST_FAILED, 
						"Failed to validate purchasing item from remote flexion test data app", callback);
			}
		});
	}
	
	@Override
	public void simulateSuccessfulPurchase(Item item, String developerPayload, OnPurchaseFinishedCallback callback) {
		// The anonymous subclass only supplies executeLogicAfterGetFromRemote; the handler fetches
		// the purchases first and then runs it, with updateRemoteCallback from the handler as the
		// logic's callback.
		RemoteGetPurchasesCallbackHandler remoteHandler = new RemoteGetPurchasesCallbackHandler(item, developerPayload, remoteDataGateway, localServer.getResponses(), callback) {
				@Override
				void executeLogicAfterGetFromRemote(SimulatedPurchasesDataRemote purchases) {
					SimulatedFlexionServerLogic.simulateSuccessfulPurchase(
							this.item, this.payload, 
							this.simulatedResponses.onQueryBillingSupportedResponses, purchases, updateRemoteCallback);
				}
			};
		log("simulateSuccessfulPurchase(" + item + ", " + developerPayload + ", " + callback + ")");
		remoteDataGateway.getRemotePurchasesData(remoteHandler);
	}

	@Override
	public void simulatePendingPurchase(Item item, String developerPayload, OnPurchaseFinishedCallback callback) {
		// Same pattern as simulateSuccessfulPurchase, except the logic records the purchase as
		// pending.
		RemoteGetPurchasesCallbackHandler remoteHandler = new RemoteGetPurchasesCallbackHandler(item, developerPayload, remoteDataGateway, localServer.getResponses(), callback) {
			@Override
			void executeLogicAfterGetFromRemote(SimulatedPurchasesDataRemote purchases) {
				SimulatedFlexionServerLogic.simulatePendingPurchase(
						this.item, this.payload,
						this.simulatedResponses.onQueryBillingSupportedResponses, purchases, updateRemoteCallback);
			}
		};
		log("simulatePendingPurchase(" + item + ", " + developerPayload + ", " + callback + ")");
		remoteDataGateway.getRemotePurchasesData(remoteHandler);
	}
	
	@Override
	public void simulateBillingError(BillingError.ResponseType error, final String errorMessage, final OnPurchaseFinishedCallback callback) {
		log("simulateBillingError(" + error + ", " + errorMessage + ", " + callback + ")");
		SimulatedFlexionServerLogic.simulateBillingError(error, errorMessage, callback);
	}
	
	@Override
	public void dispose() {
		this.remoteDataGateway.closeConnection();
	}
	
	private static void log(String message) {
		// Every message carries this prefix so remote-backed server output can be told apart in
		// the test log.
		FSdkTestLog.debug("Simulated Server (connects to remote app): " + message);
	}

	@Override
	public boolean hasPendingPurchase(final Item item) {
		this.hasPendingPurchase = false; //reset flag
		// A count of one turns the asynchronous gateway answer into a blocking call; onSuccess and
		// onError both count down, so await returns after either.
		final CountDownLatch answered = new CountDownLatch(1);
		RemoteDataGateway.IRemotePurchasesDataCallback remoteHandler = new RemoteDataGateway.IRemotePurchasesDataCallback() {

			@Override
			public void onError(Exception ex) {
				FSdkTestLog.error("Failed to update purchases from remote flexion test data app", ex);
				answered.countDown();
			}

			@Override
			public void onSuccess(SimulatedPurchasesDataRemote remotePurchasesData) {
				Purchase purchase = remotePurchasesData.get(item.getType(), item.getId());
				// True only when a purchase exists for the item's type and id and its state is
				// PENDING.
				SimulatedFlexionServerRemote.this.hasPendingPurchase = purchase != null && purchase.getState() == PurchaseState.PENDING;
				answered.countDown();
			}
		};
		log("hasPendingPurchase(" + item + ")");
		remoteDataGateway.getRemotePurchasesData(remoteHandler);
		// Waits for the remote answer; on an error this returns false.
		try {
			answered.await();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the method then returns the field as it stands, which
			// is still false unless the callback already set it.
			Thread.currentThread().interrupt();
		}
		return this.hasPendingPurchase;
	}

	@Override
	public void pendingPurchaseToPurchased(final Item item) {
		RemoteDataGateway.IRemotePurchasesDataCallback remoteHandler = new RemoteDataGateway.IRemotePurchasesDataCallback() {

			@Override
			public void onError(Exception ex) {
				FSdkTestLog.error("Failed to update purchases from remote flexion test data app", ex);
			}

			@Override
			public void onSuccess(SimulatedPurchasesDataRemote remotePurchasesData) {
				Purchase purchase = remotePurchasesData.get(item.getType(), item.getId());
				// Only a pending purchase changes; the caller gets no callback, and a fetch
				// failure is only logged.
				if(purchase != null && purchase.getState() == PurchaseState.PENDING){
					// Rebuilt with every field copied and only the state set to PURCHASED, so
					// token, order id and purchase time survive the transition.
					Purchase newPurchase = new SimulatedPurchase(purchase.getItemType(), purchase.getOrderId(), purchase.getItemId(),
							purchase.getPurchaseTime(), PurchaseState.PURCHASED, purchase.getDeveloperPayload(), purchase.getToken());
					// The purchase was found under this type, so the type's map exists; putting
					// under the same item id replaces the pending entry.
					remotePurchasesData.data.get(item.getType()).put(purchase.getItemId(), newPurchase);
					// The whole purchase set is written back, and the null callback means the
					// outcome of the write is not reported.
					SimulatedFlexionServerRemote.this.remoteDataGateway.setRemotePurchasesData(remotePurchasesData, null);
				}
			}
		};
		log("pendingPurchaseToPurchased(" + item + ")");
		remoteDataGateway.getRemotePurchasesData(remoteHandler);
	}

	@Override
	public void pendingPurchaseToCanceled(final Item item) {
		RemoteDataGateway.IRemotePurchasesDataCallback remoteHandler = new RemoteDataGateway.IRemotePurchasesDataCallback() {
			@Override
			public void onError(Exception ex) {
				FSdkTestLog.error("Failed to update purchases from remote flexion test data app", ex);
			}

			@Override
			public void onSuccess(SimulatedPurchasesDataRemote remotePurchasesData) {
				Purchase purchase = remotePurchasesData.get(item.getType(), item.getId());
				if(purchase != null && purchase.getState() == PurchaseState.PENDING){
					// Cancelling deletes the entry outright rather than storing it with another
					// state, so later lookups for the item return null.
					remotePurchasesData.data.get(item.getType()).remove(purchase.getItemId());
					SimulatedFlexionServerRemote.this.remoteDataGateway.setRemotePurchasesData(remotePurchasesData, null);
				}
			}
		};
		log("pendingPurchaseToCanceled(" + item + ")");
		remoteDataGateway.getRemotePurchasesData(remoteHandler);
	}
}

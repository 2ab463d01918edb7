/*
 * Continues a consume request after the purchase data has been fetched from the remote test app.
 * On a successful fetch it runs SimulatedFlexionServerLogic.simulateConsumePurchase on that data
 * with the configured consume responses. If the simulation succeeds, the inner callback writes the
 * same data object back through the gateway and only then reports success to originalCallback. A
 * failed fetch or a failed write-back is logged and reported as a REQUEST_FAILED error naming the
 * token, while a simulated consume error is passed on unchanged.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;

class RemoteConsumePurchaseCallbackHandler implements RemoteDataGateway.IRemotePurchasesDataCallback {
	
	final String purchaseToken;
	final SimulatedResponses simulatedResponses;
	final RemoteDataGateway remoteDataGateway; 
	final OnConsumeFinishedCallback originalCallback;
	
	public RemoteConsumePurchaseCallbackHandler(String purchaseToken, SimulatedResponses simulatedResponses, RemoteDataGateway remoteGateway, OnConsumeFinishedCallback originalCallback){
		this.purchaseToken = purchaseToken;
		this.simulatedResponses = simulatedResponses;
		this.remoteDataGateway = remoteGateway;
		this.originalCallback = originalCallback;
	}

	@Override
	public void onSuccess(SimulatedPurchasesDataRemote remotePurchasesData) {
		// Keeps the fetched data so that the very object handed to the simulation is the one
		// written back.
		UpdateRemotePurchaseOnConsumeFinishedCallback updateOnSuccessCallback = new UpdateRemotePurchaseOnConsumeFinishedCallback(remotePurchasesData); 
		SimulatedFlexionServerLogic.simulateConsumePurchase(purchaseToken, simulatedResponses.onConsumeFinishedResponses, remotePurchasesData, updateOnSuccessCallback);
	}

	@Override
	public void onError(Exception ex) {
		 
		String errorStr = "Failed to consume with token: "+purchaseToken+", on remote flexion test data app";
		FSdkTestLog.error(errorStr, ex);
		// Only the message and response type reach the caller; the exception itself is only
		// logged.
		originalCallback.onError(new TestBillingErrorImpl(BillingError.ResponseType.REQUEST_FAILED, errorStr));
	}
	
	private class UpdateRemotePurchaseOnConsumeFinishedCallback implements OnConsumeFinishedCallback {

		final SimulatedPurchasesDataRemote remoteData;
		
		public UpdateRemotePurchaseOnConsumeFinishedCallback(SimulatedPurchasesDataRemote remoteData) { 
			this.remoteData = remoteData;
		}

		@Override
		public void onError(BillingError error) {
			originalCallback.onError(error);
		}

		@Override
		public void onSuccess() {
			remoteDataGateway.setRemotePurchasesData(remoteData, new RemoteDataGateway.IRemotePurchasesDataCallback() {
				@Override
				public void onSuccess(SimulatedPurchasesDataRemote remotePurchasesData) {
					originalCallback.onSuccess();
				}
				
				@Override
				public void onError(Exception ex) {
					String errorStr = "Failed update consumed token: "+purchaseToken+", on remote flexion test data app";
					FSdkTestLog.error(errorStr, ex);
					originalCallback.onError(new TestBillingErrorImpl(BillingError.ResponseType.REQUEST_FAILED, errorStr));
				}
			});
		}
	}
}

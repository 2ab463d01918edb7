/*
 * Base for handlers that load purchase data from the remote test-data store, run a subclass step
 * on it, and persist it again before the caller hears the outcome. onSuccess wraps the loaded data
 * in updateRemoteCallback and only then calls executeLogicAfterGetFromRemote. When a success or
 * pending result reaches updateRemoteCallback, it calls setRemotePurchasesData. originalCallback
 * is told only after that write succeeds, and a failed load or write becomes a REQUEST_FAILED
 * error.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.Purchase;

/**
 * A subclass runs its logic on the fetched purchases. updateRemoteCallback writes that same data back to
 * the remote before the result is reported.
 */
abstract class RemoteGetPurchasesCallbackHandler implements RemoteDataGateway.IRemotePurchasesDataCallback {

    final SimulatedResponses simulatedResponses;
    /**
     * item and payload are used in this class only to build the error message when the write-back
     * fails.
     */
    final Item item;
    final String payload;
    final OnPurchaseFinishedCallback originalCallback;
    final RemoteDataGateway remoteDataGateway;

    public RemoteGetPurchasesCallbackHandler(Item item, String payload, RemoteDataGateway remoteDataGateway, SimulatedResponses simulatedResponses, OnPurchaseFinishedCallback originalCallback) {
        this.item = item;
        this.payload = payload;
        this.remoteDataGateway = remoteDataGateway;
        this.simulatedResponses = simulatedResponses;
        this.originalCallback = originalCallback;
    }

    @Override
    public void onSuccess(final SimulatedPurchasesDataRemote purchases) {
        // Assigned before the hook runs so a subclass can hand it on as the purchase callback. It
        // wraps the same purchases object, so whatever that object holds when a result arrives is
        // what gets written back.
        this.updateRemoteCallback = new UpdateRemotePurchaseOnPurchaseFinishedCallback(purchases);
        executeLogicAfterGetFromRemote(purchases);
    }

    @Override
    public void onError(Exception ex) {
        // The exception is only logged; originalCallback gets a generic REQUEST_FAILED error, and
        // updateRemoteCallback is left as it was.
        FSdkTestLog.error("Failed to update purchases from remote flexion test data app", ex);
        originalCallback.onError(new TestBillingErrorImpl(BillingError.ResponseType.REQUEST_FAILED, "Failed to update purchases from remote flexion test data app"));
    }

    /**
     * Called on each successful load, with updateRemoteCallback already set for this load.
     */
    abstract void executeLogicAfterGetFromRemote(SimulatedPurchasesDataRemote purchases);
    
    /**
     * Null until onSuccess first runs; each successful load replaces it.
     */
    UpdateRemotePurchaseOnPurchaseFinishedCallback updateRemoteCallback;
    
    private class UpdateRemotePurchaseOnPurchaseFinishedCallback implements OnPurchaseFinishedCallback {

        final SimulatedPurchasesDataRemote remoteData;
        
        public UpdateRemotePurchaseOnPurchaseFinishedCallback(SimulatedPurchasesDataRemote remoteData) {
            this.remoteData = remoteData;
        }

        @Override
        public void onError(BillingError error) {
            // Billing errors are passed on unchanged, and nothing is written back to the remote.
            originalCallback.onError(error);
        }

        @Override
        public void onSuccess(final Purchase purchase) {
            // The purchase is reported only from the write's success callback, so the caller never
            // hears success for data that failed to persist; a failed write becomes REQUEST_FAILED
            // instead.
            remoteDataGateway.setRemotePurchasesData(remoteData, new RemoteDataGateway.IRemotePurchasesDataCallback() {
                @Override
                public void onSuccess(SimulatedPurchasesDataRemote remotePurchasesData) {
                    originalCallback.onSuccess(purchase);
                }

                @Override
                public void onError(Exception ex) {
                    String errorStr = "Failed complete purchase on remote flexion test data app for " + item + ", payload: " + payload;
                    FSdkTestLog.error(errorStr, ex);
                    originalCallback.onError(new TestBillingErrorImpl(BillingError.ResponseType.REQUEST_FAILED, errorStr));
                }
            });
        }

        @Override
        public void onPending(final Purchase purchase) {
            // Follows the same write-then-report order as onSuccess, but a successful write
            // forwards onPending; a failure gives the same message as onSuccess.
            remoteDataGateway.setRemotePurchasesData(remoteData, new RemoteDataGateway.IRemotePurchasesDataCallback() {
                @Override
                public void onSuccess(SimulatedPurchasesDataRemote remotePurchasesData) {
                    originalCallback.onPending(purchase);
                }

                @Override
                public void onError(Exception ex) {
                    String errorStr = "Failed complete purchase on remote flexion test data app for " + item + ", payload: " + payload;
                    FSdkTestLog.error(errorStr, ex);
                    originalCallback.onError(new TestBillingErrorImpl(BillingError.ResponseType.REQUEST_FAILED, errorStr));
                }
            });
        }

        @Override
        public void onUserCanceled() {
            // Nothing is written to the remote; the cancel is forwarded.
            originalCallback.onUserCanceled();
        }
    }
}

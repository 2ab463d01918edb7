/*
 * Entry point for simulated billing. The constructor chooses once, from BillingTestData, between a
 * remote-backed and a local server, and every later request goes to that server. Each request
 * method rejects null arguments with IllegalArgumentException, wraps the callback with
 * SimulatedBillingCallbackProxy so results arrive on new threads, logs the call and forwards it.
 * dispose hands shutdown to the chosen server.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.content.Context;

import com.solsalor.sdk.billing.BillingException;
import com.solsalor.sdk.billing.FlexionBillingService;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;

import java.util.List;

/**
 * Implementation of FlexionBillingService. This will
 * connect to an IFlexionBillingServer to carry out requests.
 * <p/>
 * {@link com.solsalor.sdk.test.billing.BillingTestData} decides whether a remote or a local server is used.
 *
 */
class SimulatedFlexionBillingService
implements
FlexionBillingService {

    /** Server used by this Billing Service. */
    private final IFlexionBillingServer flexionServer;

    /**
     * Initialises the service. {@link com.solsalor.sdk.test.billing.BillingTestData} decides whether a remote
     * or a local server is used.
     *
     * @param context The context.
     * @throws java.lang.IllegalArgumentException on invalid argument input. <tt>context</tt> is not allowed to be null.
     */
    public SimulatedFlexionBillingService(Context context) {
        FSdkTestLog.info("Starting Flexion Billing Service...");
        // Checked after the start message is logged but before BillingTestData reads the context,
        // so a null context fails with this argument's name in the message.
        assertNotNull(context, "context");
        // The choice is fixed for the service's lifetime; switching between remote and local data
        // needs a new service.
        if (BillingTestData.newInstance(context).useRemoteTestDataService()) {
            flexionServer = new SimulatedFlexionServerRemote(context);
        } else {
            flexionServer = new SimulatedFlexionServerLocal(context);
        }
        FSdkTestLog.info("Flexion Billing Service started");
    }

    @Override
    public void isBillingSupported(ItemType itemType, OnQueryBillingSupportedCallback callback) throws BillingException {
        assertNotNull(itemType, "itemType");
        // Null checks come before wrapping. wrapProxy would also reject a null callback, but its
        // message names no argument.
        assertNotNull(callback, "billingSupportListener");
        // From here on the callback is the proxy, so the server and the log below both see the
        // proxy, whose toString prints the wrapped callback's class name.
        callback = SimulatedBillingCallbackProxy.wrapProxy(callback);
        FSdkTestLog.info("calling isBillingSupported(" + itemType + ", " + callback + ")");
        flexionServer.isBillingSupported(itemType, callback);
    }

    @Override
    public void getPurchases(ItemType itemType, List<String> itemIds, OnQueryGetPurchasesFinishedCallback callback) throws BillingException {
        assertNotNull(itemType, "itemType");
        // Only null is rejected; an empty id list is passed to the server unchanged.
        assertNotNull(itemIds, "itemIds");
        assertNotNull(callback, "purchaseFinishedCallback");
        callback = SimulatedBillingCallbackProxy.wrapProxy(callback);
        FSdkTestLog.info("calling getPurchases(" + itemType + ", " + itemIds + ", " + callback + ")");
        flexionServer.getPurchases(itemType, itemIds, callback);
    }

    @Override
    public void getItemDetails(ItemType itemType, List<String> itemIds, OnQueryItemDetailsFinishedCallback callback) throws BillingException {
        assertNotNull(itemType, "itemType");
        assertNotNull(itemIds, "itemIds");
        assertNotNull(callback, "itemDetailsFinishedCallback");
        callback = SimulatedBillingCallbackProxy.wrapProxy(callback);
        FSdkTestLog.info("calling getItemDetails(" + itemType + ", " + itemIds + ", " + callback + ")");
        flexionServer.getItemDetails(itemType, itemIds, callback);
    }

    @Override
    public void consumePurchase(String purchaseToken, OnConsumeFinishedCallback callback) {
        assertNotNull(purchaseToken, "purchaseToken");
        assertNotNull(callback, "consumeListener");
        callback = SimulatedBillingCallbackProxy.wrapProxy(callback);
        FSdkTestLog.info("calling consumePurchase(" + purchaseToken + ", " + callback + ")");
        flexionServer.consumePurchase(purchaseToken, callback);
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String payload, OnPurchaseFinishedCallback callback) throws BillingException {
        assertNotNull(activity, "activity");
        assertNotNull(itemId, "itemId");
        assertNotNull(itemType, "itemType");
        // payload must not be null; an empty string still passes.
        assertNotNull(payload, "payload");
        assertNotNull(callback, "callback");
        callback = SimulatedBillingCallbackProxy.wrapProxy(callback);
        // Only the activity's class name is logged, not the activity itself.
        FSdkTestLog.info("calling launchPurchaseFlow(" + Utils.className(activity) + ", " + itemId + ", " + itemType + ", " + payload
            + ", " + callback + ")");
        flexionServer.launchPurchaseFlow(activity, itemId, itemType, payload, callback);
    }

    @Override
    public void dispose() {
        // The server is disposed before the closing message is logged.
        flexionServer.dispose();
        FSdkTestLog.info("Closing Flexion Billing Service!");
    }

    /**
     * Throws Illegal Argument Exception if the input is <code>null</code>.
     *
     * @param input Object instance.
     * @param name  Name of the input.
     */
    private static void assertNotNull(Object input, String name) {
        // Only null is rejected; empty strings and empty lists pass.
        if (input == null) {
            throw new IllegalArgumentException("Argument '" + name + "' can not be null");
        }
    }
}

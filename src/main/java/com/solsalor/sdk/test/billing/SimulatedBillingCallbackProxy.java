/*
 * Wraps billing callbacks so that each result reaches the caller's callback on a newly started
 * thread. wrapProxy picks a proxy class by testing the callback against five callback interfaces
 * in a fixed order, and returns the proxy cast back to the caller's type. Every proxy method
 * captures its arguments, starts a new Thread, logs the call through FSdkTestLog.debug and then
 * forwards it. onError, logging and toString are written once in CallbackProxy and shared by every
 * proxy.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.FlexionBillingCallback;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;

import java.util.Map;

/**
 * Utility class to convert Billing callback to Proxy callback that ensured all callbacks are called in a new Thread.
 *
 */
class SimulatedBillingCallbackProxy
{
    /**
     * Gets a Proxy for the given callback that ensured all callbacks are called in a new Thread.
     *
     * @param callback Generic callback that is to be called proxied.
     * @return Generic callback proxied.
     */
    public static <CALLBACK extends FlexionBillingCallback> CALLBACK wrapProxy(CALLBACK callback)
    {
        // Raw type, since the concrete proxy class depends on which branch matches.
        CallbackProxy proxy;

        // The first matching interface decides the proxy, so a callback implementing several of
        // them is proxied only as the earliest in this order. The proxy forwards only that
        // interface's methods.
        if (callback instanceof OnConsumeFinishedCallback)
        {
            proxy = new OnConsumeFinishedCallbackProxy((OnConsumeFinishedCallback) callback);
        }
        else if (callback instanceof OnPurchaseFinishedCallback)
        {
            proxy = new OnPurchaseFinishedCallbackProxy((OnPurchaseFinishedCallback) callback);
        }
        else if (callback instanceof OnQueryGetPurchasesFinishedCallback)
        {
            proxy = new OnQueryGetPurchasesFinishedCallbackProxy((OnQueryGetPurchasesFinishedCallback) callback);
        }
        else if (callback instanceof OnQueryBillingSupportedCallback)
        {
            proxy = new IsBillingSupportedCallbackProxy((OnQueryBillingSupportedCallback) callback);
        }
        else if (callback instanceof OnQueryItemDetailsFinishedCallback)
        {
            proxy = new OnQueryItemDetailsFinishedCallbackProxy((OnQueryItemDetailsFinishedCallback) callback);
        }
        else
        {
            // Also reached for a null callback, because instanceof is false for null; the message
            // then reads Callback type "null".
            throw new IllegalArgumentException("Callback type \"" + callback + "\" is not recognised!");
        }

        // Unchecked cast; the chosen proxy implements the same callback interface that matched
        // above.
        return (CALLBACK) proxy;
    }

    /** 1:1 Proxy for {@link com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback} */
    private static class OnQueryItemDetailsFinishedCallbackProxy
        extends CallbackProxy<OnQueryItemDetailsFinishedCallback> implements OnQueryItemDetailsFinishedCallback
    {
        OnQueryItemDetailsFinishedCallbackProxy(OnQueryItemDetailsFinishedCallback callback)
        {
            super(callback);
        }

        @Override
        public void onSuccess(final ItemType itemType, final Map<String, Item> itemDetails)
        {
            // Because each call starts its own thread, the caller of onSuccess returns at once.
            // Two results sent one after another may reach the wrapped callback in either order.
            new Thread()
            {
                @Override
                public void run()
                {
                    // Logging also runs on the new thread, just before forwarding.
                    log("onSuccess(" + itemType + ", " + itemDetails + ")");
                    proxied.onSuccess(itemType, itemDetails);
                }
            }.start();
        }
    }

    /** 1:1 Proxy for {@link com.solsalor.sdk.billing.OnQueryBillingSupportedCallback} */
    private static class IsBillingSupportedCallbackProxy
        extends CallbackProxy<OnQueryBillingSupportedCallback> implements OnQueryBillingSupportedCallback
    {
        IsBillingSupportedCallbackProxy(OnQueryBillingSupportedCallback callback)
        {
            super(callback);
        }

        @Override
        public void onSuccess(final ItemType itemType)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    log("onSuccess(" + itemType + ")");
                    proxied.onSuccess(itemType);
                }
            }.start();
        }
    }

    /** 1:1 Proxy for {@link com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback} */
    private static class OnQueryGetPurchasesFinishedCallbackProxy
        extends CallbackProxy<OnQueryGetPurchasesFinishedCallback> implements OnQueryGetPurchasesFinishedCallback
    {
        OnQueryGetPurchasesFinishedCallbackProxy(OnQueryGetPurchasesFinishedCallback callback)
        {
            super(callback);
        }

        @Override
        public void onSuccess(final ItemType itemType, final Map<String, Purchase> purchases)
        {
            // The purchases map is handed on as the same object, so changes made to it after this
            // call can be seen by the wrapped callback.
            new Thread()
            {
                @Override
                public void run()
                {
                    log("onSuccess(" + itemType + ", " + purchases + ")");
                    proxied.onSuccess(itemType, purchases);
                }
            }.start();
        }
    }

    /** 1:1 Proxy for {@link com.solsalor.sdk.billing.OnPurchaseFinishedCallback} */
    private static class OnPurchaseFinishedCallbackProxy extends CallbackProxy<OnPurchaseFinishedCallback>
        implements OnPurchaseFinishedCallback
    {
        OnPurchaseFinishedCallbackProxy(OnPurchaseFinishedCallback callback)
        {
            super(callback);
        }

        @Override
        public void onSuccess(final Purchase purchase)
        {
            // Each of the three purchase outcomes gets its own thread, like every other proxy
            // method.
            new Thread()
            {
                @Override
                public void run()
                {
                    log("onSuccess(" + purchase + ")");
                    proxied.onSuccess(purchase);
                }
            }.start();
        }

        @Override
        public void onPending(final Purchase purchase)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    log("onPending(" + purchase + ")");
                    proxied.onPending(purchase);
                }
            }.start();
        }

        @Override
        public void onUserCanceled()
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    log("onUserCanceled()");
                    proxied.onUserCanceled();
                }
            }.start();
        }
    }

    /** 1:1 Proxy for {@link com.solsalor.sdk.billing.OnConsumeFinishedCallback} */
    private static class OnConsumeFinishedCallbackProxy extends CallbackProxy<OnConsumeFinishedCallback>
        implements OnConsumeFinishedCallback
    {
        OnConsumeFinishedCallbackProxy(OnConsumeFinishedCallback callback)
        {
            super(callback);
        }

        @Override
        public void onSuccess()
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    log("onSuccess()");
                    proxied.onSuccess();
                }
            }.start();
        }
    }

    /**
     * A proxy for a generic callback whereby its method are called on a separate Thread. Please implement each
     * method to ensure such functionality.
     *
     * @param <PROXY_CALLBACK> Type of the Callback to proxy, which implements FlexionBillingCallback.
     */
    private static abstract class CallbackProxy<PROXY_CALLBACK extends FlexionBillingCallback>
        implements FlexionBillingCallback
    {
        /**
         * The caller's callback. It is set once and used by every forwarding thread this proxy
         * starts.
         */
        protected final PROXY_CALLBACK proxied;

        CallbackProxy(PROXY_CALLBACK callback)
        {
            this.proxied = callback;
        }

        /**
         * Shared by all five proxies, so every callback type receives its errors on a new thread
         * without repeating this code.
         */
        @Override
        public void onError(final BillingError error)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    log("onError(" + error + ")");
                    proxied.onError(error);
                }
            }.start();
        }

        protected void log(String logEntry)
        {
            // Prefixed with toString, so log entries name the wrapped callback's class rather than
            // the proxy's.
            FSdkTestLog.debug(toString() + ": " + logEntry);
        }

        @Override
        public String toString()
        {
            // The service's info logs also print this, because they concatenate the proxy that
            // wrapProxy returned.
            return Utils.className(proxied);
        }
    }
}

package com.solsalor.sdk.billing;

/**
 * Base of every billing callback: a call that fails answers onError.
 */
public interface FlexionBillingCallback {

	void onError(BillingError error);
}

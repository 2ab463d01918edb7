/*
 * Callback of consumePurchase: onSuccess, or the inherited onError on failure.
 */
package com.solsalor.sdk.billing;

public interface OnConsumeFinishedCallback extends FlexionBillingCallback {

	void onSuccess();
}

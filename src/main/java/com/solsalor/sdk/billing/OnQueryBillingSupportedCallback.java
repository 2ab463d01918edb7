/*
 * Callback of isBillingSupported: onSuccess with the item type, else onError.
 */
package com.solsalor.sdk.billing;

public interface OnQueryBillingSupportedCallback extends FlexionBillingCallback {

	void onSuccess(ItemType itemType);
}

package com.solsalor.sdk.billing;

import java.util.Map;

public interface OnQueryItemDetailsFinishedCallback extends FlexionBillingCallback {

	/** Items keyed by item id. */
	void onSuccess(ItemType itemType, Map<String, Item> itemDetails);
}

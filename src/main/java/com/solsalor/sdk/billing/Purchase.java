package com.solsalor.sdk.billing;

import java.util.Date;

/**
 * A purchase of an item, found by its token.
 */
public interface Purchase {

	ItemType getItemType();

	String getOrderId();

	String getItemId();

	Date getPurchaseTime();

	PurchaseState getState();

	String getDeveloperPayload();

	String getToken();
}

package com.solsalor.sdk.billing;

/**
 * An item that can be bought.
 */
public interface Item {

	String getId();

	ItemType getType();

	String getPrice();

	String getTitle();

	String getDescription();

	Long getPriceAmountMicros();

	String getPriceCurrencyCode();
}

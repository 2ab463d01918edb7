package com.solsalor.sdk.billing;

/**
 * An error that a billing call answers with.
 */
public interface BillingError {

	ResponseType getResponseType();

	enum ResponseType {
		REQUEST_FAILED,
		ITEM_UNAVAILABLE,
		ITEM_ALREADY_OWNED,
		ITEM_NOT_OWNED
	}
}

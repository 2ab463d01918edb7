/*
 * Immutable pair of response type and message; only the type is exposed through BillingError, and
 * the message appears only in toString.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;

/**
 * A billing error that the simulation answers with.
 */
class TestBillingErrorImpl implements BillingError {

	private final ResponseType responseType;
	private final String message;

	TestBillingErrorImpl(ResponseType responseType, String message) {
		this.responseType = responseType;
		this.message = message;
	}

	@Override
	public ResponseType getResponseType() {
		return responseType;
	}

	@Override
	public String toString() {
		return "{BillingError " + responseType + ": " + message + "}";
	}
}

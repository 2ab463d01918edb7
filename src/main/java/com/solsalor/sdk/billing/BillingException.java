package com.solsalor.sdk.billing;

/**
 * Unchecked: the billing calls declare it, but an app need not catch it.
 */
public class BillingException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}

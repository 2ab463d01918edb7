/*
 * State a Purchase reports: bought outright, or still pending.
 */
package com.solsalor.sdk.billing;

public enum PurchaseState {
	PURCHASED,
	PENDING
}

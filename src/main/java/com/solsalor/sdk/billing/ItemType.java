/*
 * Kinds of item the billing calls take; in-app is the only one.
 */
package com.solsalor.sdk.billing;

public enum ItemType {
	IN_APP
}

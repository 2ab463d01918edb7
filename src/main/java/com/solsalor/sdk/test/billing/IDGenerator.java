package com.solsalor.sdk.test.billing;

import java.util.UUID;

/**
 * New order ids and purchase tokens for simulated purchases.
 */
class IDGenerator {

	static String newOrderID() {
		return "TEST-ORDER-" + UUID.randomUUID();
	}

	static String newTokenID() {
		return "TEST-TOKEN-" + UUID.randomUUID();
	}
}

/*
 * Static helpers that write the simulation's messages to Android's log at four levels, all under
 * one TAG so they can be filtered together.
 */
package com.solsalor.sdk.test.billing;

import android.util.Log;

/**
 * Log of the simulated billing service, under one tag.
 */
class FSdkTestLog {

	private static final String TAG = "FSdkTest";

	static void debug(String message) {
		Log.d(TAG, message);
	}

	static void info(String message) {
		Log.i(TAG, message);
	}

	static void warn(String message) {
		Log.w(TAG, message);
	}

	static void error(String message) {
		Log.e(TAG, message);
	}

	static void error(String message, Throwable throwable) {
		Log.e(TAG, message, throwable);
	}
}

/*
 * Static wrappers over Android's Log that drop every message while Constants.LOGGING_ENABLED is
 * false; the one-argument forms use the library tag.
 */
package com.zentarel.android.util;

import android.util.Log;

/**
 * Logs of the billing library, while Constants.LOGGING_ENABLED.
 */
public class Logger {

    private static final String TAG = Constants.LIBRARY_NAME;

    public static void log(String message) {
        log(message, TAG);
    }

    public static void log(String message, String tag) {
        if (Constants.LOGGING_ENABLED) {
            // String.valueOf turns a null message into "null" instead of handing null to Log.
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void debug(String message) {
        debug(message, TAG);
    }

    public static void debug(String message, String tag) {
        if (Constants.LOGGING_ENABLED) {
            Log.d(tag, String.valueOf(message));
        }
    }
}

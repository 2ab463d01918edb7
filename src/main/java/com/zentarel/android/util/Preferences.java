package com.zentarel.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Texts, settings and drawables of the billing library, looked up by name in the app's resources,
 * so that an app can give its own.
 */
public class Preferences {

    /**
     * Returns null when the app has no string of that name.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }

    /**
     * Returns null when the app has no drawable of that name.
     */
    public static Drawable getDrawable(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? context.getResources().getDrawable(id) : null;
    }
}

package com.zentarel.android.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads a font that the app carries in its assets.
 */
public class FontLoader {

    public static Typeface load(Context context, String fileName) {
        return Typeface.createFromAsset(context.getAssets(), fileName);
    }
}

package com.zentarel.android.util;

import android.graphics.Typeface;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;

/**
 * Arabic text for platforms that don't join Arabic letters themselves: the letters are replaced by
 * their joined presentation forms, which the font set here carries.
 */
public class ArabicText {

    private static Typeface font = null;

    public static void setFont(Typeface typeface) {
        font = typeface;
    }

    /**
     * Without a font that carries the presentation forms the text is left as it is.
     */
    public static String reshape(String text) {
        if (font == null || text == null) {
            return text;
        }
        try {
            return new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(text);
        } catch (ArabicShapingException e) {
            Logger.log("Cannot reshape text: " + e.getMessage(), "ArabicText");
            return text;
        }
    }
}

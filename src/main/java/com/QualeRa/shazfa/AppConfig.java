package com.QualeRa.shazfa;

import android.content.Context;
import android.util.TypedValue;

/**
 * Values that the screens read from their theme.
 */
public final class AppConfig {

    /** The theme's window background colour. */
    public static int getWindowColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }
}

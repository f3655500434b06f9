package com.ElbeRen.chantcanari;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeHelper {
    private ThemeHelper() {
    }

    /** The primary color of the context's theme. */
    public static int getThemeColor(Context context) {
        // Returns 0 or the resolved color; no fallback is applied here.
        return getThemeColor(context, R.attr.colorPrimary);
    }

    public static int getThemeColor(Context context, int colorAttr) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, a reference to a color resource is followed, so data holds the
        // color itself.
        context.getTheme().resolveAttribute(colorAttr, value, true);
        return value.data;
    }
}

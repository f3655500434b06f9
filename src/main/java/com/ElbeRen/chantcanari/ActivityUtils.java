/*
 * Helpers for explicit intents: one builds an intent that names a class in the given context's
 * package, and one reads a theme attribute from the activity that such an intent resolves to.
 */
package com.ElbeRen.chantcanari;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static Intent buildIntent(Context context, String className) {
        return new Intent().setClassName(context, className);
    }

    /** The resource that the theme of the intent's activity gives for the attribute, or 0. */
    public static int resolveAppBarLayout(Intent intent, int attr) {
        Context context = AndromoApplication.getInstance();
        ActivityInfo info = intent.resolveActivityInfo(context.getPackageManager(), 0);
        // An intent that resolves to no activity gives 0, as does an attribute that the theme
        // leaves unset.
        if (info == null) {
            return 0;
        }
        Resources.Theme theme = context.getResources().newTheme();
        // The fresh theme carries only the activity's own style, so the app's current theme does
        // not affect the lookup.
        theme.applyStyle(info.getThemeResource(), true);
        TypedArray values = theme.obtainStyledAttributes(new int[]{attr});
        int layout = values.getResourceId(0, 0);
        // The id is copied out before the TypedArray is recycled.
        values.recycle();
        return layout;
    }
}

package com.ElbeRen.chantcanari;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

/** Device quirks of setting the wallpaper; no device known here has one. */
public final class DeviceCompat {
    private DeviceCompat() {
    }

    /** Whether the chooser is used even before Gingerbread. */
    public static boolean forceChooser() {
        return false;
    }

    /** Whether a dialog, rather than setting the wallpaper directly, follows a missing chooser. */
    public static boolean needsFallbackDialog() {
        return false;
    }

    /**
     * OK only dismisses the dialog; nothing is retried.
     */
    public static void showFallbackDialog(Activity activity) {
        // The support AlertDialog needs an activity with an AppCompat theme.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.failed_to_set_wallpaper)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

/*
 * Starts an activity by class name: launch builds an explicit intent through
 * ActivityUtils.buildIntent and passes it to start, which starts it from the given activity.
 */
package com.ElbeRen.chantcanari;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    /** Starts the activity of the given class name. */
    public static void launch(Activity activity, String className) {
        start(activity, ActivityUtils.buildIntent(activity, className));
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}

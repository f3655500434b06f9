package com.ElbeRen.chantcanari;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: no ad is loaded and the banner layout
 * stays empty.
 */
public final class AdHelper {
    private AdHelper() {
    }

    public static void setupAdLayout(Activity activity, LinearLayout bannerLayout) {
    }
}

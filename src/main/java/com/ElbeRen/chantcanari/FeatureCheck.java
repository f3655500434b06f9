package com.ElbeRen.chantcanari;

import android.app.WallpaperManager;
import android.os.Build;

public final class FeatureCheck {
    private FeatureCheck() {
    }

    /** True where the device has no wallpaper or its policy forbids setting one. */
    public static boolean isWallpaperDisabled() {
        // isSetWallpaperAllowed needs Nougat, API 24, so older devices count as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        // This needs the application to be created.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }
}

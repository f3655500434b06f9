package android.app.wallpaper;

/**
 * Test-host stand-in: an empty copy of the API 36 class that Robolectric 4.18.1's
 * ShadowWallpaperManager names; SDK 35 lacks it, and WallpaperManager cannot load without it.
 */
public final class WallpaperDescription {
}

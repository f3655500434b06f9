package com.ElbeRen.chantcanari;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The decoded asset images, by asset path, in an eighth of the memory that the app may use.
 */
public final class BitmapCache {
    private static BitmapCache instance;
    private final LruCache<String, BitmapDrawable> cache;

    private BitmapCache(Context context) {
        // The memory class is in megabytes; for example, 64 MB gives an 8192 KB cache.
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Sizes are counted in kilobytes.
        cache = new LruCache<String, BitmapDrawable>(memoryClass * 1024 / 8) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // This is in kilobytes, like the maximum size, so a bitmap under 1 KB counts as 0.
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * Synchronized so that two threads cannot each create a cache.
     */
    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the singleton keeps no activity alive.
            instance = new BitmapCache(context.getApplicationContext());
        }
        return instance;
    }

    /** Gives the cached image, or null after starting the task that loads it. */
    public BitmapDrawable loadBitmap(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            // An AsyncTask can be executed only once, so each call needs a new task.
            task.execute();
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}

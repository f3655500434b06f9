/*
 * Background service that restores the saved audio cache. It reads the serialized map from the
 * named private file, wraps it in a new AudioCacheMap and broadcasts the result with the file
 * name, so receivers can tell which file it came from.
 */
package com.ElbeRen.chantcanari;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the cache that AudioCacheSaver wrote to the app's private file FILENAME; broadcasts LOADED
 * with it as AUDIO_CACHE, or ERROR.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ElbeRen.chantcanari.extra.FILENAME");
        Intent result = new Intent("com.ElbeRen.chantcanari.AudioCacheLoader.broadcast.LOADED");
        try (ObjectInputStream input = new ObjectInputStream(openFileInput(filename))) {
            AudioCacheMap cache = new AudioCacheMap();
            // The file holds the bare HashMap that AudioCacheSaver wrote, so it is copied into a
            // fresh map, which starts with no listener.
            cache.items.putAll((HashMap<String, CacheItem>) input.readObject());
            result.putExtra("com.ElbeRen.chantcanari.extra.AUDIO_CACHE", cache);
        } catch (IOException | ClassNotFoundException e) {
            // If the file is missing or its content is unreadable, the intent is kept and its
            // action switched, so the ERROR broadcast still carries the file name.
            result.setAction("com.ElbeRen.chantcanari.AudioCacheLoader.broadcast.ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.ElbeRen.chantcanari.extra.FILENAME", filename);
        sendBroadcast(result);
    }
}

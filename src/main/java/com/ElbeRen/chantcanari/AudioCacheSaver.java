/*
 * Background service that takes an AudioCacheMap's items from a parcel extra, writes them to a
 * private file with Java serialization and broadcasts the outcome with the file name.
 */
package com.ElbeRen.chantcanari;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/** Writes the AUDIO_CACHE extra into the app's private file FILENAME; broadcasts SAVED or ERROR. */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ElbeRen.chantcanari.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.ElbeRen.chantcanari.extra.AUDIO_CACHE");
        String event = "SAVED";
        try (ObjectOutputStream output = new ObjectOutputStream(openFileOutput(filename, Context.MODE_PRIVATE))) {
            // Only the bare HashMap is written, which is the form that AudioCacheLoader reads
            // back.
            output.writeObject(cache.items);
        } catch (IOException e) {
            event = "ERROR";
        }
        // The action ends in SAVED unless opening or writing the file threw.
        Intent result = new Intent("com.ElbeRen.chantcanari.AudioCacheSaver.broadcast." + event);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.ElbeRen.chantcanari.extra.FILENAME", filename);
        sendBroadcast(result);
    }
}

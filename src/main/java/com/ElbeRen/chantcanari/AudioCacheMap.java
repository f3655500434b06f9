/*
 * In-memory audio cache that maps file URIs to mutable CacheItem records and is passed between
 * components as a Parcelable. Each setter goes through track, which creates the record on first
 * use, so writes to an unknown URI still succeed. Getters instead fall back to a fresh empty item
 * and leave the map unchanged. Only setStatus, called directly or through setStatusWithProgress,
 * notifies the listener.
 */
package com.ElbeRen.chantcanari;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;

/**
 * The audio cache as a map of file URI to CacheItem. A setter given a URI the map does not track
 * starts tracking it; each status change is told to the listener.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    // Serializable, so that AudioCacheSaver and AudioCacheLoader keep it in a file as it is.
    final HashMap<String, CacheItem> items = new HashMap<>();
    private AudioCacheListener listener;

    /**
     * Returns the URI's record, first storing a default one (status NONE, progress 0, empty path)
     * if the URI is not yet tracked.
     */
    private CacheItem track(String fileUri) {
        CacheItem item = items.get(fileUri);
        if (item == null) {
            item = new CacheItem();
            items.put(fileUri, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String fileUri) {
        CacheItem item = items.get(fileUri);
        // An untracked URI gets a new default item that is not stored, so changes made to it are
        // lost.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getCacheDirectory() {
        // Relies on AndromoApplication.onCreate having already set the instance.
        return new File(AndromoApplication.getInstance().getFilesDir(), "audio_cache").getPath();
    }

    @Override
    public void setListener(AudioCacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setItemProgress(String fileUri, int progressPercent) {
        track(fileUri).progress = progressPercent;
    }

    @Override
    public void setStatusWithProgress(String fileUri, int progressPercent, CacheItem.CacheItemStatus status) {
        track(fileUri).progress = progressPercent;
        // Progress is stored first, so the listener called from setStatus already sees the new
        // percent.
        setStatus(fileUri, status);
    }

    @Override
    public void setStatus(String fileUri, CacheItem.CacheItemStatus status) {
        track(fileUri).status = status;
        if (listener != null) {
            listener.onStatusChanged(fileUri, status);
        }
    }

    @Override
    public void setFilePath(String fileUri, String filePath) {
        track(fileUri).filePath = filePath;
    }

    @Override
    public void setDownloaded(String fileUri, boolean downloaded) {
        track(fileUri).downloaded = downloaded;
    }

    @Override
    public boolean isTracked(String fileUri) {
        return items.containsKey(fileUri);
    }

    @Override
    public boolean isCached(String fileUri) {
        // isTracked is checked first because get returns null for an unknown URI.
        return isTracked(fileUri) && items.get(fileUri).downloaded;
    }

    @Override
    public CacheItem.CacheItemStatus getStatus(String fileUri) {
        return getItem(fileUri).status;
    }

    @Override
    public String getFilePath(String fileUri) {
        return getItem(fileUri).filePath;
    }

    @Override
    public String getFileName(String fileUri) {
        // An untracked URI has an empty path, so its name comes out empty.
        return new File(getFilePath(fileUri)).getName();
    }

    /** A new path in the cache directory, named after the last segment of the URI. */
    @Override
    public String generateFilePath(String fileUri) {
        String name = Uri.parse(fileUri).getLastPathSegment();
        if (name == null) {
            name = "audio";
        }
        // The millisecond prefix keeps two downloads with the same name apart: a URI ending in
        // /a/song.mp3 gets the current milliseconds, an underscore and song.mp3. A URI with no
        // path segment is named audio.
        return new File(getCacheDirectory(), System.currentTimeMillis() + "_" + name).getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the items are written and the listener is not, so a map read back from a parcel has
        // no listener.
        dest.writeSerializable(items);
    }

    public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
        @Override
        @SuppressWarnings("unchecked")
        public AudioCacheMap createFromParcel(Parcel source) {
            AudioCacheMap map = new AudioCacheMap();
            map.items.putAll((HashMap<String, CacheItem>) source.readSerializable());
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}

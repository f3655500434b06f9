/*
 * Contract of the audio cache, keyed by file URI: callers record each item's status, progress,
 * file path and downloaded flag through the setters and read them back through the getters. Status
 * changes reach the single listener set with setListener.
 */
package com.ElbeRen.chantcanari;

/**
 * The audio cache: a CacheItem per file URI, with its status, progress and file.
 */
public interface AudioCache {
    CacheItem getItem(String fileUri);

    String getCacheDirectory();

    void setListener(AudioCacheListener listener);

    void setItemProgress(String fileUri, int progressPercent);

    void setStatusWithProgress(String fileUri, int progressPercent, CacheItem.CacheItemStatus status);

    void setStatus(String fileUri, CacheItem.CacheItemStatus status);

    void setFilePath(String fileUri, String filePath);

    void setDownloaded(String fileUri, boolean downloaded);

    boolean isTracked(String fileUri);

    boolean isCached(String fileUri);

    CacheItem.CacheItemStatus getStatus(String fileUri);

    String getFilePath(String fileUri);

    String getFileName(String fileUri);

    String generateFilePath(String fileUri);
}

/*
 * Callback for each status that the cache records for a file URI.
 */
package com.ElbeRen.chantcanari;

public interface AudioCacheListener {
    void onStatusChanged(String fileUri, CacheItem.CacheItemStatus status);
}

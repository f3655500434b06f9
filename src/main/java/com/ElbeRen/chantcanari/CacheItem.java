package com.ElbeRen.chantcanari;

import java.io.Serializable;

/** The cache's record of one file URI. */
public class CacheItem implements Serializable {
    public enum CacheItemStatus {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR
    }

    /**
     * These defaults describe an untracked URI: status NONE, progress 0, an empty path and not
     * downloaded.
     */
    public CacheItemStatus status = CacheItemStatus.NONE;
    public int progress;
    public String filePath = "";
    public boolean downloaded;

    /** An item that no URI has, for lookups that find none. */
    public static CacheItem empty() {
        // A new instance on every call, so a caller that changes it affects no one else.
        return new CacheItem();
    }
}

package com.ElbeRen.chantcanari;

/** The state of Audio234545_PlaylistManager's last operation, as readStatus gives it. */
public enum PlaylistStatus {
    /**
     * Saving has no cancelled value, unlike loading and expanding.
     */
    UNKNOWN,
    LOADING,
    ERROR_LOADING,
    CANCELLED_LOADING,
    NOT_FOUND,
    STALE,
    FRESH,
    EXPANDING,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    EXPANDED,
    SAVING,
    ERROR_SAVING,
    SAVED
}

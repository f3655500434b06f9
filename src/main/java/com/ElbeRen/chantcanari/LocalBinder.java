package com.ElbeRen.chantcanari;

import android.os.Binder;

/** Hands a client in the same process the service it bound to. */
public class LocalBinder<T> extends Binder {
    private final T service;

    public LocalBinder(T service) {
        this.service = service;
    }

    /**
     * Returns the very instance given to the constructor, with no binder call.
     */
    public T getService() {
        return service;
    }
}

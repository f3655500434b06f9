package com.ElbeRen.chantcanari;

import android.app.Application;

/**
 * The application; its instance is the Context of the static helpers that are given none.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static helpers that take no Context read this, so they work only after the
        // application is created.
        instance = this;
    }
}

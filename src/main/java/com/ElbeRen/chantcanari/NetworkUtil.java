/*
 * Reports whether the device has a connected active network, read through the application
 * instance's connectivity service.
 */
package com.ElbeRen.chantcanari;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AndromoApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}

/*
 * Answers whether the device has a connected network without a caller-supplied Context: isOnline
 * gets the system ConnectivityManager through getApplicationContext, which asks ActivityThread for
 * the running application by reflection.
 */
package com.telvenex.cintarasul;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for callers that hold no Context.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /** True when the device has a connected network. */
    public static boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so that case reads as offline
        // instead of failing.
        return (info != null) && info.isConnected();
    }

    /**
     * The running application. Its callers (isOnline, AudioCacheMap) are given no Context, and the
     * manifest names no Application class that could hand one over, so it is asked of the process's
     * ActivityThread.
     */
    static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, including an exception thrown inside currentApplication
            // itself, surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}

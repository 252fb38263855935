/*
 * Declares what a client of the audio cache can call. Every call names a source by its URI string,
 * and StatusListener is the callback that receives that URI together with its status.
 */
package com.telvenex.cintarasul;

import android.app.PendingIntent;

/**
 * What a bound client can ask of the audio cache: downloads into the cache, their cancellation and
 * deletion, the state of each URI and the cache file in use.
 */
public interface AudioCacheApi {

    /** Told of every change of an item's status or progress. */
    interface StatusListener {
        /**
         * Called with the item's status at the moment of the change. A progress-only change also
         * arrives here, carrying the unchanged status.
         */
        void onStatusChanged(String from, CacheItem.Status status);
    }

    boolean download(String from);

    boolean startDownload(String from, boolean overwrite, boolean autoplay, PendingIntent onFinish);

    void cancelDownload(String from);

    boolean deleteCachedFile(String from);

    CacheItem getItem(String from);

    boolean isTracked(String from);

    boolean isCached(String from);

    String getFilePath(String from);

    String getFileName(String from);

    String getCacheDirectory();

    void setProgress(String from, int nPercent);

    void setProgressAndStatus(String from, int nPercent, CacheItem.Status status);

    void setStatus(String from, CacheItem.Status status);

    void setCached(String from, boolean cached);

    void setCurrentFile(String fileName);

    void startMergeAndDelete(String fileName);
}

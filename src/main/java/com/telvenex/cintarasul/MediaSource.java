/*
 * Reads a track's tags on a new thread per load, using MediaMetadataRetriever on the item's path,
 * and reports to a LoadListener. A missing path or an unreadable source gives onError with its
 * code, then onLoaded with a failed LoadResult. A readable source gives a successful result whose
 * TrackInfo is null when none of the six tags is present. The volatile cancelled flag silences
 * both calls from the moment it is set.
 */
package com.telvenex.cintarasul;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;

/**
 * Reads the tags of a track off the main thread with MediaMetadataRetriever.
 */
final class MediaSource {
    /** Error code: the track's source can't be read. */
    static final int ERROR_UNREADABLE = -1;
    /** Error code: the track names no source. */
    static final int ERROR_NO_SOURCE = -3;

    /**
     * Told of an error first, if there is one, then always of the result; both on the reading
     * thread.
     */
    interface LoadListener {
        void onLoaded(LoadResult result);

        void onError(String message, int code);
    }

    private final Context context;
    /**
     * Volatile so a cancel made on another thread is seen by the reading threads; it is never
     * reset, so after cancel() every later load on this instance stays silent too.
     */
    private volatile boolean cancelled;

    MediaSource(Context context) {
        // The application context is kept, so a running read holds no reference to the caller's
        // own context.
        this.context = context.getApplicationContext();
    }

    /** Reads the tags of the item's source (its path) and tells the listener. */
    void load(final AudioItem item, final LoadListener listener) {
        // Each call starts its own thread, so loads are not queued and their results can arrive in
        // any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoadResult result = read(item.path, listener);
                // Checked after the read, so a cancel during a slow read still stops the result.
                if (!cancelled) {
                    listener.onLoaded(result);
                }
            }
        }, "MediaSource").start();
    }

    /** After this the listener hears nothing more. */
    void cancel() {
        cancelled = true;
    }

    private LoadResult read(String source, LoadListener listener) {
        if (source == null || source.isEmpty()) {
            error(listener, "the track names no source", ERROR_NO_SOURCE);
            return new LoadResult(false, null);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(source));
            TrackInfo info = new TrackInfo();
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            info.period = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            // One tag is enough: a track with only a year still returns its TrackInfo, with the
            // other fields null.
            boolean tagged = info.title != null || info.artist != null || info.album != null
                    || info.genre != null || info.year != null || info.period != null;
            return new LoadResult(true, tagged ? info : null);
        } catch (RuntimeException e) {
            // setDataSource throws IllegalArgumentException or RuntimeException for what it can't read.
            error(listener, "unable to read " + source, ERROR_UNREADABLE);
            return new LoadResult(false, null);
        } finally {
            try {
                // Released on every path, whether the read succeeded or threw.
                retriever.release();
            } catch (IOException e) {
                // Nothing more to free.
            }
        }
    }

    private void error(LoadListener listener, String message, int code) {
        // Checked here as well, so a cancel made before an error silences both calls.
        if (!cancelled) {
            listener.onError(message, code);
        }
    }
}

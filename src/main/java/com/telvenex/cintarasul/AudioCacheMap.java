/*
 * Keeps one insertion-ordered map from source URI to CacheItem per cache file, bounded by size.
 * Every setter goes through track, which adds an unknown URI and then trims the eldest items. Map
 * state is read and written under the map's own monitor, and listener calls run only after that
 * monitor is released. load and save move the whole map through Java serialization to an
 * app-private file.
 */
package com.telvenex.cintarasul;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache of one cache file: the items it tracks by URI, each with its file in a cache
 * directory in app storage. Status and progress changes are told to statusListener. Past its size
 * the map drops its eldest item, deletes that item's file and tells deleteListener. It is used from
 * the service's main thread and from the saver, loader and updater threads.
 */
public class AudioCacheMap implements Serializable {
    private static final long serialVersionUID = 1L;

    /** A download is written to its file path plus this until it is complete. */
    static final String TEMP_SUFFIX = ".part";

    /** The cache directory under the app's files directory. */
    private static final String DIRECTORY = "audio_cache";

    /** Stands for "no cache". */
    static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap(0, null);

    public interface FileDeleteListener {
        void onFileDeleted(String from, String path, boolean success);
    }

    /**
     * Both listeners are transient, so a map returned by load has neither until they are set
     * again.
     */
    transient volatile FileDeleteListener deleteListener;
    transient volatile AudioCacheApi.StatusListener statusListener;

    /**
     * With size 0, as in EMPTY_CACHE, the item that track adds is dropped again at once, so the
     * setters write to an item the map no longer holds.
     */
    private final int size;
    /**
     * Insertion order, not access order: updating a tracked URI never moves it, so trim drops the
     * URI that was tracked longest ago.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>();

    AudioCacheMap(int size, FileDeleteListener deleteListener) {
        this.size = size;
        this.deleteListener = deleteListener;
    }

    /** Reads the map saved in an app-private file; FileNotFoundException when there is none. */
    static AudioCacheMap load(Context context, String fileName) throws IOException {
        // Class and cast errors are rethrown as IOException so that callers handle a single type.
        // A missing file reaches them as FileNotFoundException from openFileInput.
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
            return (AudioCacheMap) in.readObject();
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException(e);
        }
    }

    /** Held under the map's lock, so no change and no other save of the map cuts into it. */
    synchronized void save(Context context, String fileName) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(this);
        }
    }

    String getDirectory() {
        return new File(NetworkUtils.getApplicationContext().getFilesDir(), DIRECTORY).getAbsolutePath();
    }

    /** The URI's last path segment, made safe for a file name, after a hash of the whole URI. */
    String getFileName(String from) {
        // Example: for a URI whose last segment is "a b.mp3", the name is the hex of
        // from.hashCode(), then "_", then "a_b.mp3". A URI with no path segment gives the hex
        // followed by a lone "_".
        String segment = Uri.parse(from).getLastPathSegment();
        return Integer.toHexString(from.hashCode()) + "_"
                + ((segment != null) ? segment.replaceAll("[^A-Za-z0-9._-]", "_") : "");
    }

    String getFilePath(String from) {
        return new File(getDirectory(), getFileName(from)).getAbsolutePath();
    }

    String getTempFilePath(String from) {
        return getFilePath(from) + TEMP_SUFFIX;
    }

    synchronized boolean isTracked(String from) {
        return items.containsKey(from);
    }

    synchronized boolean isCached(String from) {
        CacheItem item = items.get(from);
        return (item != null) && item.cached;
    }

    /** Null for a URI the map does not track. */
    synchronized CacheItem.Status getStatus(String from) {
        CacheItem item = items.get(from);
        return (item != null) ? item.status : null;
    }

    synchronized CacheItem getItem(String from) {
        CacheItem item = items.get(from);
        // An untracked URI gets CacheItem.empty() rather than null. A tracked one returns the live
        // item that the setters change.
        return (item != null) ? item : CacheItem.empty();
    }

    synchronized void setCached(String from, boolean cached) {
        track(from).cached = cached;
    }

    synchronized void setPendingPath(String from, String tempPath) {
        track(from).tempPath = tempPath;
    }

    void setStatus(String from, CacheItem.Status status) {
        synchronized (this) {
            track(from).status = status;
        }
        // Runs after the lock is released, so listener code never runs while the map's lock is
        // held.
        statusChanged(from, status);
    }

    void setProgress(String from, int percent) {
        CacheItem.Status status;
        synchronized (this) {
            CacheItem item = track(from);
            item.progress = percent;
            // Read under the lock, so the listener gets the status that went with this progress.
            status = item.status;
        }
        statusChanged(from, status);
    }

    void setProgressAndStatus(String from, int percent, CacheItem.Status status) {
        synchronized (this) {
            CacheItem item = track(from);
            item.progress = percent;
            item.status = status;
        }
        statusChanged(from, status);
    }

    /** Copies the other map's items into this one; where both track a URI, the other's item wins. */
    void mergeFrom(AudioCacheMap other) {
        // The other map's entries are copied under its lock, which is released before this map's
        // lock is taken. The same CacheItem objects are then held by both maps.
        Map<String, CacheItem> entries;
        synchronized (other) {
            entries = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            items.putAll(entries);
            trim();
        }
    }

    private void statusChanged(String from, CacheItem.Status status) {
        // Read once into a local, so a listener cleared by another thread between the check and
        // the call is never invoked as null.
        AudioCacheApi.StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(from, status);
        }
    }

    /** The URI's item, tracked from now on if it was not yet. */
    private CacheItem track(String from) {
        CacheItem item = items.get(from);
        if (item == null) {
            item = new CacheItem();
            item.from = from;
            item.path = getFilePath(from);
            items.put(from, item);
            // Example: with size 2 holding A and B, tracking C makes three items, and trim drops
            // A.
            trim();
        }
        return item;
    }

    /** Drops the eldest items past the size; their files are deleted off the main thread. */
    private void trim() {
        // One iterator serves the whole loop; removing through it keeps it valid while the map
        // shrinks toward size.
        Iterator<CacheItem> eldest = items.values().iterator();
        while (items.size() > size) {
            final CacheItem item = eldest.next();
            eldest.remove();
            // Only items marked cached whose file still exists get a delete task. The listener is
            // read when the task reports, so it is whichever one is set at that time.
            if (item.cached && new File(item.path).exists()) {
                new FileDeleteTask(success -> {
                    FileDeleteListener listener = deleteListener;
                    if (listener != null) {
                        listener.onFileDeleted(item.from, item.path, success);
                    }
                }).execute(item.path);
            }
        }
    }
}

/*
 * Keeps one active in-memory audio cache map, tied to a cache file name, and drives the other
 * services that download, load, save and update cache entries. Clients call methods such as
 * startDownload or setCurrentFile, or send actions through onStartCommand. Those start
 * FileDownloader, AudioCacheLoader, AudioCacheSaver or AudioCacheUpdater with intent extras. Their
 * results come back as local broadcasts to the four inner receivers, which update currentCache and
 * re-broadcast AudioCache events to clients. The pendingDownloads set and activeCount tie the
 * foreground notification to the downloads in flight. saveFileName, loadFileName, the update and
 * save timestamps, and the static cacheMaps registry coordinate saving, loading and merging.
 */
package com.telvenex.cintarasul;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Most AudioCacheApi methods delegate to currentCache and fall back to empty or false results once
 * onDestroy has cleared it.
 */
public class AudioCacheService
        extends Service
        implements AudioCacheApi
{
    /**
     * Handles the results of AudioCacheUpdater, the service that records finished downloads in
     * cache files that are not current. For a key that is still pending, each outcome removes the
     * key from the pending set and releases one unit of activeCount.
     */
    public class AudioCacheUpdaterReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // On SAVED, the autoplay PendingIntent is sent and DOWNLOADED is broadcast whether or
            // not the key is pending. Only the foreground bookkeeping depends on isPending.
            if ("com.telvenex.cintarasul.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String from = intent.getStringExtra("com.telvenex.cintarasul.extra.KEY");

                if ((from != null) && (from.length() > 0)) {
                    String to = intent.getStringExtra("com.telvenex.cintarasul.extra.PATH");
                    boolean startAfter = intent.getBooleanExtra("com.telvenex.cintarasul.extra.AUTOPLAY", false);

                    if (startAfter) {
                        PendingIntent onFinish = intent.getParcelableExtra("com.telvenex.cintarasul.extra.AUTOPLAY_INTENT");

                        if (onFinish != null) {
                            try {
                                // A CanceledException means the receiver of the PendingIntent no
                                // longer accepts it, so it is ignored and the rest of the
                                // bookkeeping still runs.
                                onFinish.send();
                            } catch (PendingIntent.CanceledException ex) {
                                // Pass.
                            }
                        }
                    }

                    // Only keys in the pending set were counted when their download started.
                    // Decrementing for any other key could drop activeCount to zero while counted
                    // downloads are still running.
                    if (isPending(from)) {
                        pendingDownloads.remove(from);

                        if (pendingDownloads.isEmpty()) {
                            // The set goes back to null once it is empty. markPending recreates it
                            // lazily, and isPending treats null as holding no keys.
                            pendingDownloads = null;
                        }

                        // Broadcast event.
                        broadcastDownloaded(from, to);

                        activeCount -= 1;

                        // Clamping keeps the counter from going negative. For example, with one
                        // download left, activeCount goes from 1 to 0, so the cache is saved if
                        // dirty and stopForeground(true) removes the notification.
                        if (activeCount <= 0) {
                            activeCount = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(from, to); // Broadcast anyway.
                    }
                }
            } else if ("com.telvenex.cintarasul.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String from = intent.getStringExtra("com.telvenex.cintarasul.extra.KEY");

                if ((from != null) && (from.length() > 0)) {
                    if (isPending(from)) {
                        pendingDownloads.remove(from);

                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }

                        activeCount -= 1;

                        if (activeCount <= 0) {
                            activeCount = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.telvenex.cintarasul.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String from = intent.getStringExtra("com.telvenex.cintarasul.extra.KEY");

                if ((from != null) && (from.length() > 0)) {
                    if (isPending(from)) {
                        pendingDownloads.remove(from);

                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }

                        activeCount -= 1;

                        if (activeCount <= 0) {
                            activeCount = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the results of AudioCacheSaver. A result counts only if its file name equals
     * saveFileName, the save in flight, so results for other names are ignored.
     */
    public class AudioCacheSaverReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.telvenex.cintarasul.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.telvenex.cintarasul.extra.FILENAME");
                if ((fileName != null) && fileName.equals(saveFileName)) {
                    // lastSavedTime becomes the time the save was started, so a status change
                    // made while the save ran keeps the cache dirty.
                    lastSavedTime = saveStartTime;

                    // Broadcast event.
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.telvenex.cintarasul.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.telvenex.cintarasul.extra.FILENAME", fileName);
                    broadcastManager.sendBroadcast(savedIntent);

                    // Clearing saveFileName lets startSaving accept the same name again, because
                    // it refuses a name equal to the save in flight.
                    saveFileName = "";

                    // A load waiting in pendingFileName starts once the save ends, whatever the
                    // outcome. startLoading clears pendingFileName itself when the names match,
                    // and the next line clears it in every case.
                    if ((pendingFileName != null) && (pendingFileName.length() > 0)) {
                        startLoading(pendingFileName);
                        pendingFileName = "";
                    }
                }
            } else if ("com.telvenex.cintarasul.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.telvenex.cintarasul.extra.FILENAME");

                if ((fileName != null) && fileName.equals(saveFileName)) {
                    // Broadcast event.
                    broadcastCancelled(fileName);

                    saveFileName = "";

                    if ((pendingFileName != null) && (pendingFileName.length() > 0)) {
                        startLoading(pendingFileName);
                        pendingFileName = "";
                    }
                }
            } else if ("com.telvenex.cintarasul.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.telvenex.cintarasul.extra.FILENAME");

                if ((fileName != null) && fileName.equals(saveFileName)) {
                    // Broadcast event.
                    broadcastError();

                    saveFileName = "";

                    if ((pendingFileName != null) && (pendingFileName.length() > 0)) {
                        startLoading(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader results in two modes chosen by the MERGE_AND_DELETE extra. A normal
     * load makes the loaded map current for currentFileName. A merge load folds another file's map
     * into the active one, then deletes that file and forgets it.
     */
    public class AudioCacheLoaderReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.telvenex.cintarasul.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.telvenex.cintarasul.extra.FILENAME");

                if ((fileName != null) && (fileName.length() > 0)) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.telvenex.cintarasul.extra.MERGE_AND_DELETE", false);

                    // The merge branch runs only for a file other than the current one. If the
                    // registry holds no map for that name, nothing changes and no LOADED broadcast
                    // is sent.
                    if (mergeAndDelete) {
                        boolean changed = false;

                        if ((fileName.length() > 0) && !fileName.equals(currentFileName)) {
                            AudioCacheMap cache = getCache(fileName);

                            if (cache != null) {
                                // The adopted map gets this service's listeners, so its delete
                                // results and status changes reach clients and mark the cache
                                // dirty.
                                cache.deleteListener = deleteListener;
                                cache.statusListener = mapStatusListener;

                                // mergeFrom is called on the loaded map with the current map, and
                                // is skipped when they are the same object or no current map
                                // exists.
                                if ((cache != currentCache) && (currentCache != null)) {
                                    cache.mergeFrom(currentCache);
                                }

                                currentCache = cache;
                                // The merged map is registered under currentFileName, not
                                // fileName. The active name now resolves to the merged map, and
                                // the source name is dropped from the registry a few steps below.
                                registerCache(currentFileName, currentCache);

                                // getFileStreamPath resolves the name inside the app's private
                                // files directory. The delete runs as a FileDeleteTask, and its
                                // result is ignored.
                                File file = getFileStreamPath(fileName);
                                String filePath = file.getAbsolutePath();
                                if (file.exists()) {
                                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteResultCallback() {
                                        @Override
                                        public void onDeleteResult(boolean success)
                                        {
                                            // Pass.
                                        }
                                    });
                                    task.execute(filePath);
                                }

                                // The not-found flag makes startMergeAndDelete skip this name from
                                // now on, so the deleted file is not merged again.
                                markNotFound(AudioCacheService.this, fileName);

                                if (fileName.length() > 0) {
                                    if (cacheMaps != null) {
                                        cacheMaps.remove(fileName);
                                    }
                                }

                                changed = true;
                            }
                        }

                        if (changed) {
                            // Setting lastUpdateTime to now makes it newer than lastSavedTime, so
                            // the next saveCurrentCache writes the merged state.
                            lastUpdateTime = System.currentTimeMillis(); // Forces saving in any case.

                            // Broadcast event.
                            broadcastLoaded(fileName);
                        }
                    } else {
                        // A normal load is applied only if its file is still current; a load for a
                        // name that is no longer current is ignored here.
                        if (fileName.equals(currentFileName)) {
                            // If the registry still holds the map that switchCacheFile registered
                            // before starting the load, getCache returns the current map itself.
                            // That map is only rewired, because merging a map into itself is
                            // skipped.
                            switchCacheFile(fileName, true);

                            if (fileName.equals(pendingFileName)) {
                                pendingFileName = "";
                            }

                            lastUpdateTime = System.currentTimeMillis(); // Forces saving in any case.

                            // Broadcast event.
                            broadcastLoaded(fileName);

                            loadFileName = "";
                        }
                    }
                }
            } else if ("com.telvenex.cintarasul.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.telvenex.cintarasul.extra.FILENAME");

                if (fileName != null) {
                    if (fileName.equals(loadFileName)) {
                        // Broadcast event.
                        broadcastCancelled(fileName);

                        loadFileName = "";
                    }
                }
            } else if ("com.telvenex.cintarasul.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String fileName = intent.getStringExtra("com.telvenex.cintarasul.extra.FILENAME");

                boolean mergeAndDelete = intent.getBooleanExtra("com.telvenex.cintarasul.extra.MERGE_AND_DELETE", false);

                if (mergeAndDelete) {
                    // markNotFound is called even when the file name is null or empty, because
                    // it ignores those. This stops later merge requests from starting
                    // the loader again for a file that does not exist.
                    markNotFound(AudioCacheService.this, fileName);
                } else {
                    if (fileName != null) {
                        if (fileName.equals(loadFileName)) {
                            // Broadcast event.
                            broadcastError();

                            loadFileName = "";
                        }
                    }
                }
            } else if ("com.telvenex.cintarasul.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.telvenex.cintarasul.extra.FILENAME");

                boolean mergeAndDelete = intent.getBooleanExtra("com.telvenex.cintarasul.extra.MERGE_AND_DELETE", false);

                // A merge load that fails is dropped silently and not flagged as not found, so a
                // later startMergeAndDelete for the same name starts the loader again.
                if (!mergeAndDelete) {
                    if (fileName != null) {
                        if (fileName.equals(loadFileName)) {
                            // Broadcast event.
                            broadcastError();

                            loadFileName = "";
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles FileDownloader events. isCurrent compares the AUDIO_CACHE_FILENAME extra, which
     * startDownload set to the cache name at start time, with the current name. A download still
     * belongs to the current map if that map tracks its key.
     */
    public class FileDownloaderReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            String extraFileName = intent.getStringExtra("com.telvenex.cintarasul.extra.AUDIO_CACHE_FILENAME");
            // Example: a download starts while "a" is current and finishes after a switch to "b".
            // The extra "a" is not equal to "b", so isCurrent is false, and the event is handled
            // here only if the map for "b" tracks the key.
            boolean isCurrent = ((extraFileName != null) && extraFileName.equals(currentFileName));

            if ("com.telvenex.cintarasul.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String from = intent.getStringExtra("com.telvenex.cintarasul.extra.FROM_URI");

                if ((from != null) && (from.length() > 0)) {
                    // Events for keys that neither came from the current file nor are tracked by
                    // the current map are skipped for the map and for clients.
                    if (isCurrent || currentCache.isTracked(from)) {
                        String to = intent.getStringExtra("com.telvenex.cintarasul.extra.TO_PATH");

                        currentCache.setStatus(from, CacheItem.Status.DOWNLOADING);
                        // Adding a key that is already pending leaves the set unchanged, so
                        // startDownload and this event can both mark it.
                        markPending(from);

                        // Broadcast to clients.
                        Intent downloadingIntent = new Intent();
                        downloadingIntent.setAction("com.telvenex.cintarasul.AudioCache.broadcast.DOWNLOADING");
                        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        downloadingIntent.putExtra("com.telvenex.cintarasul.extra.FROM_URI", from);
                        downloadingIntent.putExtra("com.telvenex.cintarasul.extra.TO_PATH", to);
                        broadcastManager.sendBroadcast(downloadingIntent);
                    }
                }
            }

            // This is a separate if rather than an else-if, but the action strings differ, so at
            // most one of the two branches runs for an intent.
            if ("com.telvenex.cintarasul.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String from = intent.getStringExtra("com.telvenex.cintarasul.extra.FROM_URI");

                if ((from != null) && (from.length() > 0)) {
                    if (isCurrent || currentCache.isTracked(from)) {
                        String to = intent.getStringExtra("com.telvenex.cintarasul.extra.TO_PATH");

                        currentCache.setCached(from, true);
                        currentCache.setStatus(from, CacheItem.Status.DOWNLOADED);

                        // The autoplay PendingIntent is sent before the pending and counter
                        // bookkeeping, so playback can begin as soon as the file is marked cached.
                        boolean autoplay = intent.getBooleanExtra("com.telvenex.cintarasul.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.telvenex.cintarasul.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException ex) {
                                    // Pass.
                                }
                            }
                        }

                        // countingThis must be read before the key is removed from the set below,
                        // otherwise isPending would always be false.
                        boolean countingThis = (isCurrent || isPending(from));

                        // The key leaves the pending set even when it was not counted. This
                        // differs from the cancel and error branches, which touch the set only for
                        // counted keys.
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(from);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // Broadcast to clients in any case.
                        broadcastDownloaded(from, to);

                        if (countingThis) {
                            activeCount -= 1;

                            if (activeCount <= 0) {
                                activeCount = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }

                    // Downloads that belong to another cache file are handed to the updater.
                    if (!isCurrent) {
                        // A finished download that belongs to another cache file is forwarded so
                        // that file can be updated without making it current.
                        String fileName = extraFileName;
                        String to = intent.getStringExtra("com.telvenex.cintarasul.extra.TO_PATH");

                        // Nothing is forwarded unless the file name, the key and the target path
                        // are all non-empty.
                        if ((fileName != null) && !fileName.isEmpty() &&
                                (from != null) && !from.isEmpty() &&
                                (to != null) && !to.isEmpty()) {
                            // Setting the downloaded file in an inactive cache is done
                            // by a separate foreground service.
                            Intent setDownloadedIntent = new Intent(
                                    "com.telvenex.cintarasul.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheUpdater.class);

                            if (intent != null) {
                                // putExtras copies every downloader extra, including any autoplay
                                // fields. The putExtra calls that follow then set or overwrite the
                                // AUDIO_CACHE_FILENAME, KEY and PATH extras.
                                setDownloadedIntent.putExtras(intent.getExtras());
                            }

                            setDownloadedIntent.putExtra("com.telvenex.cintarasul.extra.AUDIO_CACHE_FILENAME", fileName);
                            setDownloadedIntent.putExtra("com.telvenex.cintarasul.extra.KEY", from);
                            setDownloadedIntent.putExtra("com.telvenex.cintarasul.extra.PATH", to);

                            // ContextCompat.startForegroundService uses startForegroundService on
                            // Android O and later, and plain startService below that.
                            ContextCompat.startForegroundService(AudioCacheService.this, setDownloadedIntent);
                        }
                    }
                }
            } else if ("com.telvenex.cintarasul.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String from = intent.getStringExtra("com.telvenex.cintarasul.extra.FROM_URI");

                if ((from != null) && (from.length() > 0)) {
                    if (isCurrent || currentCache.isTracked(from)) {
                        long progressBytes = intent.getLongExtra("com.telvenex.cintarasul.extra.PROGRESS_BYTES", 0L);
                        long total = intent.getLongExtra("com.telvenex.cintarasul.extra.TOTAL_BYTES", 0L);

                        String to = intent.getStringExtra("com.telvenex.cintarasul.extra.TO_PATH");

                        String toShort = "";

                        if (to != null) {
                            // The displayed name is the text after the last separator, with a
                            // backslash tried if the platform separator is absent. For example,
                            // "/files/audio/track.mp3" shows "track.mp3", and "track.mp3" is shown
                            // whole.
                            int nPos = to.lastIndexOf(File.separatorChar);
                            if (nPos < 0) {
                                nPos = to.lastIndexOf('\\');
                            }
                            if (nPos >= 0) {
                                toShort = to.substring(nPos + 1);
                            } else {
                                toShort = to;
                            }
                        }

                        // The single shared builder is reused, so each build carries the latest
                        // text and progress. The casts to int keep only the low 32 bits of each
                        // byte count.
                        Notification n = getNotificationBuilder()
                                .setContentText(toShort)
                                .setProgress((int)total, (int)progressBytes, false)
                                .build();

                        // It uses the same id passed to startForeground, so the ongoing foreground
                        // notification is updated in place rather than a second one being added.
                        notificationManager.notify(R.id.audio_download_notification, n);
                    }
                }
            } else if ("com.telvenex.cintarasul.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String from = intent.getStringExtra("com.telvenex.cintarasul.extra.FROM_URI");

                if ((from != null) && (from.length() > 0)) {
                    if (isCurrent || currentCache.isTracked(from)) {
                        currentCache.setStatus(from, CacheItem.Status.CANCELLED);

                        if (isCurrent || isPending(from)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(from);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            activeCount -= 1;

                            if (activeCount <= 0) {
                                activeCount = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                }
            } else if ("com.telvenex.cintarasul.FileDownloader.broadcast.ERROR".equals(action)) {
                String from = intent.getStringExtra("com.telvenex.cintarasul.extra.FROM_URI");

                if ((from != null) && (from.length() > 0)) {
                    if (isCurrent || currentCache.isTracked(from)) {
                        currentCache.setStatus(from, CacheItem.Status.ERROR);

                        String error = intent.getStringExtra("com.telvenex.cintarasul.extra.ERROR_MESSAGE");

                        if ((error != null) && (error.length() > 0)) {
                            // Broadcast the downloader's message to clients.
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.telvenex.cintarasul.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.telvenex.cintarasul.extra.ERROR_MESSAGE", error);
                            errorIntent.putExtra("com.telvenex.cintarasul.extra.FILE", from);

                            broadcastManager.sendBroadcast(errorIntent);
                        } else {
                            // Broadcast a generic error.
                            broadcastError();
                        }

                        if (isCurrent || isPending(from)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(from);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            activeCount -= 1;

                            if (activeCount <= 0) {
                                activeCount = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Package-level access to the size that every AudioCacheMap created by this service is given.
     */
    static int getDefaultCacheSize()
    {
        return DEFAULT_CACHE_SIZE;
    }

    /**
     * The pending set is created on first use, and sets ignore duplicates. A key stays pending
     * until a finish, cancel or error broadcast removes it.
     */
    private void markPending(String from)
    {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<String>();
        }

        pendingDownloads.add(from);
    }

    /**
     * Null-safe: false for a null key or when no downloads are pending.
     */
    boolean isPending(String from)
    {
        return ((pendingDownloads != null) &&
                (from != null) && pendingDownloads.contains(from));
    }

    /**
     * Each call takes one activeCount unit, which the receivers give back when the download
     * finishes, is cancelled or fails. Repeated startForeground calls with the same id replace the
     * notification.
     */
    private void showForegroundNotification(Notification n) {
        activeCount += 1;
        startForeground(R.id.audio_download_notification, n);
    }

    /**
     * A process-wide registry from cache file name to map, shared by every instance of this
     * service through static methods. It is created lazily as a ConcurrentHashMap, which allows
     * concurrent reads and writes.
     */
    private static Map<String, AudioCacheMap> cacheMaps = null;

    /**
     * A null or empty name is ignored, and a null map removes that name's entry. Each name maps to
     * at most one map, and later calls replace earlier ones.
     */
    public static void registerCache(String fileName, AudioCacheMap cache)
    {
        if ((fileName != null) && (fileName.length() > 0)) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<String, AudioCacheMap>();
            }

            if (cacheMaps != null) {
                if (cache != null) {
                    cacheMaps.put(fileName, cache);
                } else {
                    cacheMaps.remove(fileName);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, when no registry exists yet, or when the name has no
     * entry.
     */
    public static AudioCacheMap getCache(String fileName)
    {
        AudioCacheMap cache = null;

        if ((fileName != null) && (fileName.length() > 0)) {
            if (cacheMaps != null) {
                cache = cacheMaps.get(fileName);
            }
        }

        return cache;
    }

    /**
     * Stores true under the key "notfound_" + name in this service's private preferences. apply()
     * writes the change in the background, but the in-memory value is visible at once to
     * startMergeAndDelete.
     */
    private static void markNotFound(Context context, String fileName)
    {
        if ((fileName != null) && (fileName.length() > 0)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    SHARED_PREFS_NAME,
                    Context.MODE_PRIVATE);

            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();

                if (editor != null) {
                    editor.putBoolean(SHARED_PREFS_KEY_NOTFOUND_PREFIX + fileName, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Refuses an empty name, a null map, or a name whose save is already in flight. The map is
     * registered first, so getCache(fileName) returns it. saveStartTime is recorded so the SAVED
     * handler can mark the cache clean only up to that time.
     */
    private void startSaving(String fileName, AudioCacheMap cache)
    {
        if ((fileName != null) && (fileName.length() > 0) && (cache != null) && !fileName.equals(saveFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);

            registerCache(fileName, cache);

            intent.putExtra("com.telvenex.cintarasul.extra.FILENAME", fileName);

            saveFileName = fileName;
            saveStartTime = System.currentTimeMillis();

            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Deduplicates by loadFileName, so a second request for the load in flight is dropped. The
     * loader is started with plain startService, and its outcome is handled by
     * AudioCacheLoaderReceiver.
     */
    void startLoading(String fileName)
    {
        if ((fileName != null) && (fileName.length() > 0) && !fileName.equals(loadFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);

            intent.putExtra("com.telvenex.cintarasul.extra.FILENAME", fileName);

            loadFileName = fileName;

            startService(intent);

            if (fileName.equals(pendingFileName)) {
                pendingFileName = "";
            }
        }
    }

    /**
     * Each receiver is non-null only while it is registered with the LocalBroadcastManager.
     * onCreate sets them and onDestroy clears them.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * An empty currentFileName means no cache file has been chosen yet, which makes the first
     * setCurrentFile merge the current entries into the new file's map.
     */
    private String currentFileName = "";
    /**
     * saveFileName and loadFileName name the save and the load in flight, with "" meaning none.
     * They stay null until onCreate registers the matching receiver. equals(null) is false, so a
     * null field blocks no request.
     */
    private String saveFileName;
    private String loadFileName;
    /**
     * pendingFileName is compared and cleared when a load starts or a save ends. A non-empty value
     * is loaded as soon as the save in flight finishes.
     */
    private String pendingFileName = "";

    /**
     * Given to every map this service creates or adopts. It turns a map's file-deletion result
     * into a DELETED broadcast or an ERROR broadcast with a localized message.
     */
    private AudioCacheMap.FileDeleteListener deleteListener = new AudioCacheMap.FileDeleteListener()
    {
        @Override
        public void onFileDeleted(String from, String path, boolean success)
        {
            if (success) {
                broadcastDeleted(from, path);
            } else {
                broadcastErrorMessage(from, getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * The field initializer runs before onCreate, so this map exists before any receiver is
     * registered. onCreate then attaches mapStatusListener.
     */
    private AudioCacheMap currentCache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);

    /**
     * The cache counts as dirty while lastUpdateTime is greater than lastSavedTime. Example: an
     * update at 1000, a save started at 1200, another update at 1300, then SAVED sets
     * lastSavedTime to 1200, which is below 1300, so the cache stays dirty.
     */
    private long lastUpdateTime;
    private long lastSavedTime;
    private long saveStartTime;

    /**
     * pendingDownloads is null whenever no download is pending, never an empty set left behind,
     * and activeCount is the number of counted downloads still holding the foreground
     * notification.
     */
    private Set<String> pendingDownloads;
    private int activeCount;

    private LocalBroadcastManager broadcastManager;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * An optional external listener, called after the STATUS_CHANGE broadcast whenever it is
     * non-null.
     */
    private AudioCacheApi.StatusListener statusListener;

    /**
     * Attached as statusListener to each map this service makes current. Every call marks the
     * cache dirty and broadcasts the new status by its enum name together with the key.
     */
    private AudioCacheApi.StatusListener mapStatusListener = new AudioCacheApi.StatusListener()
    {
        @Override
        public void onStatusChanged(String from, CacheItem.Status status)
        {
            lastUpdateTime = System.currentTimeMillis();

            Intent intent = new Intent();
            intent.setAction("com.telvenex.cintarasul.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.telvenex.cintarasul.extra.STATUS", status.name());
            intent.putExtra("com.telvenex.cintarasul.extra.FILE", from);
            broadcastManager.sendBroadcast(intent);

            if (statusListener != null) {
                statusListener.onStatusChanged(from, status);
            }
        }
    };

    /**
     * A strict comparison, so equal times count as saved.
     */
    private boolean hasUnsavedChanges()
    {
        return (lastUpdateTime > lastSavedTime);
    }

    /**
     * Only starts a save when something changed since the last completed save, and always writes
     * the current map under currentFileName.
     */
    private void saveCurrentCache()
    {
        if (hasUnsavedChanges()) {
            startSaving(currentFileName, currentCache);
        }
    }

    /**
     * If the file has never been registered, a new map (holding the current entries when merging)
     * is made current right away and filled by the loader. The loader keeps the entries the map
     * holds by then. A registered map is reused and only rewired to this service's listeners.
     */
    private void switchCacheFile(String fileName, boolean merge)
    {
        AudioCacheMap newCache = getCache(fileName);

        if (newCache == null) {
            AudioCacheMap oldCache = currentCache;
            currentCache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);
            currentCache.statusListener = mapStatusListener;
            if (merge && (oldCache != null)) {
                currentCache.mergeFrom(oldCache);
            }
            registerCache(fileName, currentCache); // Ensures only one AudioCacheMap exists in the app for a file.
            // The load runs asynchronously. When LOADED arrives, AudioCacheLoaderReceiver accepts
            // it only if this name is still current.
            startLoading(fileName);
        } else {
            newCache.deleteListener = deleteListener;
            newCache.statusListener = mapStatusListener;

            // Merging happens only between distinct objects, because a map is never merged into
            // itself.
            if (merge && (currentCache != null)) {
                if (newCache != currentCache) {
                    newCache.mergeFrom(currentCache);
                }
            }

            currentCache = newCache;
        }

        // currentFileName is assigned after the map is chosen. The loader's LOADED broadcast
        // arrives later and is matched against this name.
        currentFileName = fileName;
    }

    /**
     * Always writes the current map, whatever the name. For example, SAVE_CACHE with the name "x"
     * saves currentCache under "x".
     */
    private void saveCache(String fileName)
    {
        startSaving(fileName, currentCache);
    }

    /**
     * Dispatches on the intent action. START and SET_ITEM only cause the service to be started. An
     * empty FILENAME falls back to currentFileName, and if both are empty, startSaving and
     * startLoading ignore the request. START_NOT_STICKY keeps the system from recreating the
     * service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int nFlags, int nStartId)
    {
        String action = intent.getAction();

        if (action.equals("com.telvenex.cintarasul.AudioCache.action.START")) {
            // Pass.
        } else if (action.equals("com.telvenex.cintarasul.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.telvenex.cintarasul.extra.FILENAME");

            if ((fileName == null) || (fileName.length() == 0)) {
                if ((currentFileName != null) && (currentFileName.length() > 0)) {
                    fileName = currentFileName;
                }
            }

            // With ONLY_IF_CHANGED the save is skipped while the cache is clean; without it the
            // save is requested in every case, subject to startSaving's own checks.
            boolean onlyIfChanged = intent.getBooleanExtra("com.telvenex.cintarasul.extra.ONLY_IF_CHANGED", false);

            if (onlyIfChanged) {
                if (hasUnsavedChanges()) {
                    saveCache(fileName);
                }
            } else {
                saveCache(fileName);
            }
        } else if (action.equals("com.telvenex.cintarasul.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.telvenex.cintarasul.extra.FILENAME");

            if ((fileName == null) || (fileName.length() == 0)) {
                if ((currentFileName != null) && (currentFileName.length() > 0)) {
                    fileName = currentFileName;
                }
            }

            startLoading(fileName);
        } else if (action.equals("com.telvenex.cintarasul.AudioCache.action.SET_ITEM")) {
            // Pass.
        } else if (action.equals("com.telvenex.cintarasul.AudioCache.action.DOWNLOAD")) {
            String url = intent.getStringExtra("com.telvenex.cintarasul.extra.FROM_URI");
            boolean bOverwrite = intent.getBooleanExtra("com.telvenex.cintarasul.extra.OVERWRITE", false);
            boolean bAutoPlay = intent.getBooleanExtra("com.telvenex.cintarasul.extra.AUTOPLAY", false);
            // The autoplay PendingIntent may be absent, and startDownload then passes no
            // AUTOPLAY_INTENT on to the downloader.
            PendingIntent playIntent = intent.getParcelableExtra("com.telvenex.cintarasul.extra.AUTOPLAY_INTENT");

            startDownload(url, bOverwrite, bAutoPlay, playIntent);
        } else if (action.equals("com.telvenex.cintarasul.AudioCache.action.DELETE")) {
            String url = intent.getStringExtra("com.telvenex.cintarasul.extra.FROM_URI");

            deleteCachedFile(url);
        }

        return START_NOT_STICKY;
    }

    /**
     * Passed as the size argument to every AudioCacheMap this service creates.
     */
    private static final int DEFAULT_CACHE_SIZE = 1024;

    /**
     * These preferences hold only the not-found flags, under the prefix key plus the cache file
     * name.
     */
    private static final String SHARED_PREFS_NAME = "AudioCacheService";
    private static final String SHARED_PREFS_KEY_NOTFOUND_PREFIX = "notfound_";

    /**
     * Built once and reused, so progress updates change the existing builder. The "audio_cache"
     * channel id matches the channel that onCreate creates on Android O and later.
     */
    private NotificationCompat.Builder getNotificationBuilder()
    {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }

        return notificationBuilder;
    }

    public AudioCacheService() { }

    /**
     * broadcastManager must be assigned first, because receiver registration and every status
     * broadcast use it.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O. The channel uses low importance, no
        // lights, vibration or badge, and is hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);

            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // A missing map or the shared EMPTY_CACHE map is replaced by a fresh one.
        if ((currentCache == null) || (currentCache == AudioCacheMap.EMPTY_CACHE)) {
            currentCache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);
        }

        currentCache.statusListener = mapStatusListener;

        // The null checks keep each receiver from being registered twice. saveFileName and
        // loadFileName are reset to "" only when their receiver is registered here.
        if (downloaderReceiver == null) {
            IntentFilter downloadFilter = new IntentFilter();

            downloadFilter.addAction("com.telvenex.cintarasul.FileDownloader.broadcast.DOWNLOADED");
            downloadFilter.addAction("com.telvenex.cintarasul.FileDownloader.broadcast.DOWNLOADING");
            downloadFilter.addAction("com.telvenex.cintarasul.FileDownloader.broadcast.PROGRESS");
            downloadFilter.addAction("com.telvenex.cintarasul.FileDownloader.broadcast.CANCELLED");
            downloadFilter.addAction("com.telvenex.cintarasul.FileDownloader.broadcast.ERROR");

            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, downloadFilter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter saveFilter = new IntentFilter();

            saveFilter.addAction("com.telvenex.cintarasul.AudioCacheSaver.broadcast.SAVED");
            saveFilter.addAction("com.telvenex.cintarasul.AudioCacheSaver.broadcast.CANCELLED");
            saveFilter.addAction("com.telvenex.cintarasul.AudioCacheSaver.broadcast.ERROR");

            saveFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, saveFilter);
                saveFileName = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter loadFilter = new IntentFilter();

            loadFilter.addAction("com.telvenex.cintarasul.AudioCacheLoader.broadcast.LOADED");
            loadFilter.addAction("com.telvenex.cintarasul.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loadFilter.addAction("com.telvenex.cintarasul.AudioCacheLoader.broadcast.CANCELLED");
            loadFilter.addAction("com.telvenex.cintarasul.AudioCacheLoader.broadcast.ERROR");

            loadFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, loadFilter);
                loadFileName = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter updateFilter = new IntentFilter();

            updateFilter.addAction("com.telvenex.cintarasul.AudioCacheUpdater.broadcast.SAVED");
            updateFilter.addAction("com.telvenex.cintarasul.AudioCacheUpdater.broadcast.CANCELLED");
            updateFilter.addAction("com.telvenex.cintarasul.AudioCacheUpdater.broadcast.ERROR");

            updateFilter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, updateFilter);
            }
        }
    }

    /**
     * Receivers are unregistered first, so no late broadcast changes the state cleared below.
     */
    @Override
    public void onDestroy()
    {
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saveFileName = "";
        }

        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadFileName = "";
        }

        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // saveCurrentCache runs after saverReceiver is gone, so this instance does not handle that
        // save's result. startSaving registers the map, so getCache still returns it after
        // currentCache is cleared.
        saveCurrentCache();

        if (currentCache != null) {
            // Detaching the listeners keeps the still-registered map from calling back into this
            // destroyed service.
            currentCache.statusListener = null;
            currentCache.deleteListener = null;
        }

        currentCache = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    /**
     * Bound clients get a LocalBinder holding this instance.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return new LocalBinder<AudioCacheService>(this);
    }

    @Override
    public void onTaskRemoved(Intent intent)
    {
        super.onTaskRemoved(intent);
    }

    /**
     * Returning true makes the system call onRebind when clients bind again after all have
     * unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true; // Ensures onRebind is called.
    }

    /**
     * Starts a download with no overwrite, no autoplay and no PendingIntent.
     */
    @Override
    public boolean download(String from)
    {
        return startDownload(from, false, false, null);
    }

    /**
     * Returns true if the key is already pending, if it is cached with its file present, or if the
     * download was started. Returns false when there is no map, the key is empty, or the device is
     * offline. For a cached key whose file exists, the status becomes READY, ALREADY_IN_CACHE is
     * broadcast and no network is used. If the file is missing, the download runs again.
     */
    @Override
    public boolean startDownload(String from, boolean overwrite, boolean autoplay, PendingIntent onFinish)
    {
        if (isPending(from)) {
            return true;
        }

        if (currentCache != null) {
            if ((from != null) && (from.length() > 0)) {
                if (!overwrite && currentCache.isCached(from)) {
                    String path = currentCache.getFilePath(from);

                    File file = new File(path);
                    if (file.exists()) {
                        currentCache.setStatus(from, CacheItem.Status.READY);
                        broadcastAlreadyInCache(from, path);
                        return true;
                    }
                }

                if (NetworkUtils.isOnline()) {
                    Notification n = getNotificationBuilder().setContentText("").build();
                    // The foreground notification goes up and activeCount is incremented before
                    // the downloader starts. The matching decrement happens in the receivers.
                    showForegroundNotification(n);

                    currentCache.setStatus(from, CacheItem.Status.QUEUED);

                    // mkdirs makes sure the cache directory exists before any file is written. Its
                    // return value is not checked.
                    File file = new File(currentCache.getDirectory());
                    file.mkdirs();

                    // The temporary path is stored in the map as the pending path, while TO_PATH
                    // sends the downloader the final path.
                    String tempPath = currentCache.getTempFilePath(from);

                    currentCache.setPendingPath(from, tempPath);

                    Intent intent = new Intent(this, FileDownloader.class);

                    intent.putExtra("com.telvenex.cintarasul.extra.FROM_URI", from);
                    intent.putExtra("com.telvenex.cintarasul.extra.TO_PATH", currentCache.getFilePath(from));
                    intent.putExtra("com.telvenex.cintarasul.extra.ACCEPT_HEADER", "audio/*");
                    intent.putExtra("com.telvenex.cintarasul.extra.AUTOPLAY", autoplay);
                    // The cache name sent here comes back in every downloader broadcast and is how
                    // FileDownloaderReceiver decides isCurrent.
                    intent.putExtra("com.telvenex.cintarasul.extra.AUDIO_CACHE_FILENAME", currentFileName);

                    long now = System.currentTimeMillis();
                    intent.putExtra("com.telvenex.cintarasul.extra.TIMESTAMP", now);

                    if (onFinish != null) {
                        intent.putExtra("com.telvenex.cintarasul.extra.AUTOPLAY_INTENT", onFinish);
                    }

                    intent.putExtra("com.telvenex.cintarasul.extra.OVERWRITE", false);
                    ArrayList<String> mimeTypes = new ArrayList<String>();
                    mimeTypes.add("text/html"); // Try to prevent downloading web pages.
                    intent.putStringArrayListExtra("com.telvenex.cintarasul.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);

                    startService(intent);

                    // Marking pending after startService makes a repeated call for the same key
                    // return true at once instead of starting a second download.
                    markPending(from);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only keys whose status is QUEUED or DOWNLOADING get a CANCEL request. The outcome arrives as
     * a FileDownloader CANCELLED broadcast handled above.
     */
    @Override
    public void cancelDownload(String from)
    {
        if (currentCache != null) {
            if ((from != null) && (from.length() > 0)) {
                CacheItem.Status status = currentCache.getStatus(from);

                if ((status == CacheItem.Status.QUEUED) || (status == CacheItem.Status.DOWNLOADING)) {
                    Intent intent = new Intent("com.telvenex.cintarasul.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);

                    intent.putExtra("com.telvenex.cintarasul.extra.FROM_URI", from);

                    long now = System.currentTimeMillis();
                    intent.putExtra("com.telvenex.cintarasul.extra.TIMESTAMP", now);

                    intent.putExtra("com.telvenex.cintarasul.extra.AUDIO_CACHE_FILENAME", currentFileName);

                    startService(intent);
                }
            }
        }
    }

    /**
     * Returns true whenever the current map holds the key as cached, even if the path is empty or
     * the asynchronous delete later fails. If the file is already gone, the entry is reset at once
     * and no broadcast is sent.
     */
    @Override
    public boolean deleteCachedFile(final String from)
    {
        if (currentCache != null) {
            if ((from != null) && (from.length() > 0)) {
                if (currentCache.isCached(from)) {
                    final String path = currentCache.getFilePath(from);

                    if ((path != null) && !path.isEmpty()) {
                        File file = new File(path);

                        if (file.exists()) {
                            FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteResultCallback() {
                                @Override
                                public void onDeleteResult(boolean success)
                                {
                                    // The callback runs after the FileDeleteTask completes. Only a
                                    // successful delete clears the cached flag and broadcasts
                                    // DELETED; a failure sends the localized error message with
                                    // the key.
                                    if (success) {
                                        currentCache.setCached(from, false);
                                        currentCache.setStatus(from, CacheItem.Status.READY);

                                        // Broadcast event.
                                        broadcastDeleted(from, path);
                                    } else {
                                        broadcastErrorMessage(from, getString(R.string.unable_to_delete_file, path));
                                    }
                                }
                            });

                            task.execute(path);
                        } else {
                            currentCache.setCached(from, false);
                            currentCache.setStatus(from, CacheItem.Status.READY);
                        }
                    }

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Without a map, for example after onDestroy, CacheItem.empty() is returned instead of null.
     */
    @Override
    public CacheItem getItem(String from)
    {
        CacheItem item;

        if (currentCache != null) {
            item = currentCache.getItem(from);
        } else {
            item = CacheItem.empty();
        }

        return item;
    }

    /**
     * These query methods forward to the current map and return false or "" when no map exists.
     */
    @Override
    public boolean isTracked(String from)
    {
        boolean bTracked = false;

        if (currentCache != null) {
            bTracked = currentCache.isTracked(from);
        }

        return bTracked;
    }

    @Override
    public boolean isCached(String from)
    {
        boolean bCached = false;

        if (currentCache != null) {
            bCached = currentCache.isCached(from);
        }

        return bCached;
    }

    @Override
    public String getFilePath(String from)
    {
        String path = "";

        if (currentCache != null) {
            path = currentCache.getFilePath(from);
        }

        return path;
    }

    @Override
    public String getFileName(String from)
    {
        String filename = "";

        if (currentCache != null) {
            filename = currentCache.getFileName(from);
        }

        return filename;
    }

    @Override
    public String getCacheDirectory()
    {
        String dir = "";

        if (currentCache != null) {
            dir = currentCache.getDirectory();
        }

        return dir;
    }

    /**
     * The setters do nothing when no map exists and otherwise forward to the current map.
     */
    @Override
    public void setProgress(String from, int nPercent)
    {
        if (currentCache != null) {
            currentCache.setProgress(from, nPercent);
        }
    }

    @Override
    public void setProgressAndStatus(String from, int nPercent, CacheItem.Status status)
    {
        if (currentCache != null) {
            currentCache.setProgressAndStatus(from, nPercent, status);
        }
    }

    @Override
    public void setStatus(String from, CacheItem.Status status)
    {
        if (currentCache != null) {
            currentCache.setStatus(from, status);
        }
    }

    @Override
    public void setCached(String from, boolean cached)
    {
        if (currentCache != null) {
            currentCache.setCached(from, cached);
        }
    }

    /**
     * There are three cases. The same name does nothing. A first choice, when the current name is
     * empty, switches with merge so entries gathered before any file was chosen are kept.
     * Otherwise the old map is registered and saved under its name in the background, and the new
     * file is switched in without merging.
     */
    @Override
    public void setCurrentFile(String fileName)
    {
        if (fileName.length() > 0) {
            if (currentCache != null) {
                if (fileName.equals(currentFileName)) { // No change.
                    return;
                }

                if ((currentFileName == null) || (currentFileName.length() <= 0)) {
                    switchCacheFile(fileName, true);
                    return;
                }

                registerCache(currentFileName, currentCache);
                saveCache(currentFileName); // Enqueuing save to be done in the background.
            }

            // This line is also reached when currentCache is null, in which case the switch
            // happens without the save.
            switchCacheFile(fileName, false);
        }
    }

    /**
     * Starts the loader in merge mode unless the name is flagged not found or is the current file.
     * AudioCacheLoaderReceiver's merge branch finishes the work.
     */
    @Override
    public void startMergeAndDelete(String fileName)
    {
        if (fileName.length() > 0) {
            // Skip caches whose file was previously reported as not found.

            boolean loaderNotNeeded = false;

            if (fileName.length() > 0) {
                SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

                if (sharedPreferences != null) {
                    loaderNotNeeded = sharedPreferences.getBoolean(SHARED_PREFS_KEY_NOTFOUND_PREFIX + fileName, false);
                }
            }

            if (!loaderNotNeeded) {
                if (!fileName.equals(currentFileName)) { // For the active cache, merging and deleting is a no-op.
                    Intent intent = new Intent(this, AudioCacheLoader.class);

                    intent.putExtra("com.telvenex.cintarasul.extra.FILENAME", fileName);
                    intent.putExtra("com.telvenex.cintarasul.extra.MERGE_AND_DELETE", true);

                    startService(intent);
                }
            }
        }
    }

    /**
     * All broadcast helpers send through LocalBroadcastManager with CATEGORY_DEFAULT, so only
     * receivers within this process whose filters list that category get them.
     */
    void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.telvenex.cintarasul.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telvenex.cintarasul.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }

    void broadcastDownloaded(String from, String to) {
        Intent intent = new Intent();
        intent.setAction("com.telvenex.cintarasul.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telvenex.cintarasul.extra.FROM_URI", from);
        intent.putExtra("com.telvenex.cintarasul.extra.TO_PATH", to);
        broadcastManager.sendBroadcast(intent);
    }

    void broadcastDeleted(String from, String to) {
        Intent intent = new Intent();
        intent.setAction("com.telvenex.cintarasul.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telvenex.cintarasul.extra.FROM_URI", from);
        intent.putExtra("com.telvenex.cintarasul.extra.TO_PATH", to);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastAlreadyInCache(String from, String to) {
        Intent intent = new Intent();
        intent.setAction("com.telvenex.cintarasul.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telvenex.cintarasul.extra.FROM_URI", from);
        intent.putExtra("com.telvenex.cintarasul.extra.TO_PATH", to);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The generic error carries an empty FILE extra and no ERROR_MESSAGE, unlike
     * broadcastErrorMessage.
     */
    void broadcastError()
    {
        // Broadcast a generic message to clients.
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.telvenex.cintarasul.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.telvenex.cintarasul.extra.FILE", "");

        broadcastManager.sendBroadcast(errorIntent);
    }

    void broadcastErrorMessage(String from, String message)
    {
        Intent intent = new Intent();
        intent.setAction("com.telvenex.cintarasul.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telvenex.cintarasul.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.telvenex.cintarasul.extra.FILE", from);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for both load and save cancellations, and carries only the cache file name.
     */
    void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.telvenex.cintarasul.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telvenex.cintarasul.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }
}

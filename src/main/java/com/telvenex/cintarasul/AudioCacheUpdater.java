/*
 * Records a finished download in a cache other than the one in use. On IntentService's worker
 * thread, it takes the map registered under the name, or else loads it from its file, or else
 * starts an empty one. It then marks the key, saves the map, and broadcasts the result. The
 * broadcast carries the key and, on success, the path and autoplay data the caller passed in.
 */
package com.telvenex.cintarasul;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED: marks KEY as downloaded at PATH in the cache of AUDIO_CACHE_FILENAME, a cache
 * file that is not the active one, and saves that cache. The map registered under the name is
 * updated when there is one, so a later switch back to it keeps the change; otherwise the saved
 * file (or a new map) is. Answers SAVED with KEY, PATH, AUTOPLAY and AUTOPLAY_INTENT, or ERROR with
 * KEY. It is started as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {

    private static final String EXTRA = "com.telvenex.cintarasul.extra.";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(R.id.audio_cache_notification, AudioCacheSaver.notification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(EXTRA + "KEY");
        String path = intent.getStringExtra(EXTRA + "PATH");
        Intent result;
        try {
            // A registered map is changed in place, so its status listener hears of the change.
            AudioCacheMap cache = AudioCacheService.getCache(fileName);
            if (cache == null) {
                try {
                    cache = AudioCacheMap.load(this, fileName);
                } catch (FileNotFoundException e) {
                    // No saved file yet: a new, unregistered map of the default size, so only the
                    // file written below keeps the change.
                    cache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
            }
            // setCached comes first, so the item is already cached when setStatus tells any
            // listener of DOWNLOADED.
            cache.setCached(key, true);
            cache.setStatus(key, CacheItem.Status.DOWNLOADED);
            cache.save(this, fileName);
            result = new Intent("com.telvenex.cintarasul.AudioCacheUpdater.broadcast.SAVED")
                    .putExtra(EXTRA + "PATH", path)
                    .putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false))
                    .putExtra(EXTRA + "AUTOPLAY_INTENT",
                            (PendingIntent) intent.getParcelableExtra(EXTRA + "AUTOPLAY_INTENT"));
        } catch (IOException e) {
            // Reached on a read or class error while loading, or on a failed save.
            result = new Intent("com.telvenex.cintarasul.AudioCacheUpdater.broadcast.ERROR");
        }
        // KEY is added to both answers, so a listener can tell which download an ERROR belongs to.
        LocalBroadcastManager.getInstance(this).sendBroadcast(result.putExtra(EXTRA + "KEY", key));
    }
}

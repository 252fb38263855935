/*
 * Runs on IntentService's worker thread, one intent at a time. It looks up the live map for the
 * name, serializes it under the map's lock, and broadcasts SAVED or ERROR locally with the name
 * attached.
 */
package com.telvenex.cintarasul;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the map registered under FILENAME (AudioCacheService.getCache) to the app-private file of
 * that name and answers SAVED, or ERROR when there is no such map or the file can't be written.
 * It is started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {

    private static final String EXTRA_FILENAME = "com.telvenex.cintarasul.extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** The notification of the cache's foreground helpers, on AudioCacheService's channel. */
    static Notification notification(Context context) {
        // Ongoing, so the user can't dismiss it while a save or update runs. AudioCacheUpdater
        // shows the same notification.
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.audio_manager_notification_channel))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOngoing(true)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start, before super queues the intent, so the service is in the
        // foreground before its work begins.
        startForeground(R.id.audio_cache_notification, notification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap cache = AudioCacheService.getCache(fileName);
        // Stays ERROR when no map is registered under the name or the write throws.
        String result = "ERROR";
        if (cache != null) {
            try {
                cache.save(this, fileName);
                result = "SAVED";
            } catch (IOException e) {
                // Answered as ERROR.
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.telvenex.cintarasul.AudioCacheSaver.broadcast." + result)
                        .putExtra(EXTRA_FILENAME, fileName));
    }
}

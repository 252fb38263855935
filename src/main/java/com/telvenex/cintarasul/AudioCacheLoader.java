/*
 * Runs on IntentService's worker thread, one intent at a time. It reads a saved map, then either
 * registers it with AudioCacheService or folds it into the map already registered under the same
 * name. It reports the outcome through a local broadcast whose action ends in the result word,
 * with both extras echoed back.
 */
package com.telvenex.cintarasul;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache saved in the app-private file FILENAME. A plain load fills the map registered
 * under that name (entries it already holds stand over the file's), or registers the loaded map
 * when there is none; a MERGE_AND_DELETE load registers the loaded map for AudioCacheService to
 * merge. Answers LOADED, FILE_NOT_FOUND or ERROR with FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    private static final String EXTRA_FILENAME = "com.telvenex.cintarasul.extra.FILENAME";
    private static final String EXTRA_MERGE_AND_DELETE = "com.telvenex.cintarasul.extra.MERGE_AND_DELETE";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
        String result;
        try {
            AudioCacheMap loaded = AudioCacheMap.load(this, fileName);
            AudioCacheMap registered = AudioCacheService.getCache(fileName);
            // A merge-and-delete load always replaces the registration, even over a live map, so
            // that AudioCacheService can do the merge itself. A plain load registers only when
            // nothing is registered yet.
            if (mergeAndDelete || (registered == null)) {
                AudioCacheService.registerCache(fileName, loaded);
            } else {
                // Two merges run under the registered map's lock. The first overwrites the file's
                // copies with the live items. The second adds the file-only entries back. Live
                // entries keep their values and position, and file-only ones are appended. The
                // trim in either step may drop eldest items past the size.
                synchronized (registered) {
                    loaded.mergeFrom(registered);
                    registered.mergeFrom(loaded);
                }
            }
            result = "LOADED";
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            result = "ERROR";
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.telvenex.cintarasul.AudioCacheLoader.broadcast." + result)
                        .putExtra(EXTRA_FILENAME, fileName)
                        .putExtra(EXTRA_MERGE_AND_DELETE, mergeAndDelete));
    }
}

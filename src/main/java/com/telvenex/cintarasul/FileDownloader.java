/*
 * IntentService that downloads a URL into a temporary file beside its target, renames it into
 * place and reports each stage by local broadcast. Cancels skip the worker queue: onStartCommand
 * records a cancel time per URI in cancelTimes as the intent arrives. The worker checks that time
 * before connecting and after every read, so a running download stops at its next chunk. Every
 * broadcast is built by event from the request, copying its URIs, file name and autoplay extras so
 * receivers can match it to what they asked for.
 */
package com.telvenex.cintarasul;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time on the worker thread, and reports it in local
 * broadcasts that echo the request's AUDIO_CACHE_FILENAME, AUTOPLAY and AUTOPLAY_INTENT: DOWNLOADING,
 * PROGRESS, then one of DOWNLOADED, CANCELLED or ERROR. A request has no action; the CANCEL action
 * is taken on arrival, in onStartCommand, and stops the downloads of its URI started up to its
 * TIMESTAMP, queued or running.
 */
public class FileDownloader extends IntentService {

    /**
     * Prefix of action names: action.CANCEL for incoming cancels, broadcast.<event> for outgoing
     * reports.
     */
    private static final String SCOPE = "com.telvenex.cintarasul.FileDownloader.";
    /**
     * Prefix of every extra key, in requests and in broadcasts alike.
     */
    private static final String EXTRA = "com.telvenex.cintarasul.extra.";

    /** The least time between two PROGRESS broadcasts, in milliseconds. */
    private static final long PROGRESS_INTERVAL = 250;

    /** The latest cancel time of each URI. */
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before the queue reaches it, so a cancel
        // applies even while another download holds the worker.
        if ((intent != null) && (SCOPE + "action.CANCEL").equals(intent.getAction())) {
            String from = intent.getStringExtra(EXTRA + "FROM_URI");
            if (from != null) {
                // Without TIMESTAMP the cancel time is now; a later cancel of the same URI
                // overwrites the earlier time, and entries are never removed.
                cancelTimes.put(from, intent.getLongExtra(EXTRA + "TIMESTAMP", System.currentTimeMillis()));
            }
        }
        // The cancel still goes into the queue; onHandleIntent drops it because it carries an
        // action.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any intent with an action is dropped here, not only CANCEL.
        if ((intent == null) || (intent.getAction() != null)) {
            return; // A CANCEL, already taken.
        }
        String from = intent.getStringExtra(EXTRA + "FROM_URI");
        String to = intent.getStringExtra(EXTRA + "TO_PATH");
        // A request without TIMESTAMP counts as time 0, so any cancel ever recorded for its URI
        // stops it.
        long timestamp = intent.getLongExtra(EXTRA + "TIMESTAMP", 0L);
        ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
        String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");

        // The body goes to the temp path, and TO_PATH is written only by the final rename.
        File temp = new File(to + AudioCacheMap.TEMP_SUFFIX);
        HttpURLConnection connection = null;
        try {
            // A request already cancelled gets CANCELLED with no DOWNLOADING before it. A null
            // FROM_URI makes the ConcurrentHashMap lookup throw NullPointerException, which ends
            // in the ERROR branch.
            if (isCancelled(from, timestamp)) {
                send(event("CANCELLED", intent));
                return;
            }
            // A URL whose connection is not an HttpURLConnection fails the cast with
            // ClassCastException, which is reported as ERROR.
            connection = (HttpURLConnection) new URL(from).openConnection();
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            // Only 200 counts as success; any other status, 206 included, becomes an ERROR
            // broadcast.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            String type = connection.getContentType();
            if ((type != null) && (refused != null)
                    && refused.contains(type.split(";")[0].trim().toLowerCase(Locale.ROOT))) {
                throw new IOException("Unacceptable content type " + type);
            }
            // -1 when the server sends no Content-Length; it goes out as TOTAL_BYTES unchanged.
            long total = connection.getHeaderFieldLong("Content-Length", -1L);
            send(event("DOWNLOADING", intent));

            try (InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                long bytes = 0;
                // Starting at 0 makes the first chunk always send PROGRESS. Chunks at 100, 300 and
                // 400 ms after that first one send only at 300.
                long sentAt = 0;
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    // Checked after each read and before the write, so a cancel takes effect
                    // within one buffer of data.
                    if (isCancelled(from, timestamp)) {
                        // The stream is closed before the delete; the try-with-resources closes it
                        // a second time on the way out.
                        out.close();
                        temp.delete();
                        send(event("CANCELLED", intent));
                        return;
                    }
                    out.write(buffer, 0, n);
                    bytes += n;
                    long now = System.currentTimeMillis();
                    if (now - sentAt >= PROGRESS_INTERVAL) {
                        sentAt = now;
                        send(event("PROGRESS", intent)
                                .putExtra(EXTRA + "PROGRESS_BYTES", bytes)
                                .putExtra(EXTRA + "TOTAL_BYTES", total));
                    }
                }
            }
            // A false from renameTo becomes an IOException, so the temp file is deleted and ERROR
            // is sent.
            if (!temp.renameTo(new File(to))) {
                throw new IOException("Unable to move " + temp + " to " + to);
            }
            send(event("DOWNLOADED", intent));
        } catch (IOException | RuntimeException e) {
            // Any failure, including ones inside the copy loop, removes the partial temp file;
            // ERROR_MESSAGE carries the exception's toString.
            temp.delete();
            send(event("ERROR", intent).putExtra(EXTRA + "ERROR_MESSAGE", e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean isCancelled(String from, long timestamp) {
        Long cancelTime = cancelTimes.get(from);
        // A request stamped 1000 stops after a cancel at 1500, while one stamped 2000 goes ahead.
        return (cancelTime != null) && (cancelTime >= timestamp);
    }

    /** A broadcast of the event about the request, with the request's echoed extras. */
    private static Intent event(String name, Intent request) {
        Intent intent = new Intent(SCOPE + "broadcast." + name);
        for (String key : new String[] { "FROM_URI", "TO_PATH", "AUDIO_CACHE_FILENAME" }) {
            intent.putExtra(EXTRA + key, request.getStringExtra(EXTRA + key));
        }
        // AUTOPLAY is always present, false when the request lacked it; AUTOPLAY_INTENT is copied
        // only when the request had one.
        intent.putExtra(EXTRA + "AUTOPLAY", request.getBooleanExtra(EXTRA + "AUTOPLAY", false));
        PendingIntent autoplayIntent = request.getParcelableExtra(EXTRA + "AUTOPLAY_INTENT");
        if (autoplayIntent != null) {
            intent.putExtra(EXTRA + "AUTOPLAY_INTENT", autoplayIntent);
        }
        return intent;
    }

    private void send(Intent intent) {
        // LocalBroadcastManager keeps these broadcasts inside the app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}

/*
 * Integration tests for AudioCacheService, run under Robolectric against a local HttpServer that
 * serves a WAV byte pattern, an HTML page, and a WAV that stalls partway through. Broadcasts are
 * collected in events by a LocalBroadcastManager receiver. until polls a condition while pump
 * advances the main looper and starts the services the code asked for, since Robolectric only
 * records those starts. Each test checks files on disk, item statuses, saved cache files and
 * whether the download notification is up.
 */
package com.telvenex.cintarasul;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Drives AudioCacheService through its binder and intents, with a local HTTP server for the
 * downloads. The services it starts are started here from the intents it sends, as the system
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    static final String EXTRA = "com.telvenex.cintarasul.extra.";
    static final String ACTION = "com.telvenex.cintarasul.AudioCache.action.";
    static final String BROADCAST = "com.telvenex.cintarasul.AudioCache.broadcast.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 40000 bytes, enough that the slow handler can hold back all but the first 1000.
     */
    private final byte[] audio = new byte[40000];
    /**
     * Holds the slow.wav handler partway through its response; the cancel test counts it down, and
     * tearDown always does.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final List<Intent> events = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> started = new HashMap<>();
    private final List<ServiceController<AudioCacheService>> caches = new ArrayList<>();
    private final BroadcastReceiver client = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add(intent);
        }
    };
    private HttpServer server;
    private ExecutorService executor;
    private String base;

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < audio.length; i++) {
            // A repeating pattern rather than zeros, so a readback with shifted or missing bytes
            // fails assertArrayEquals. The cast wraps: i = 40 gives 280, stored as 24.
            audio[i] = (byte) (i * 7);
        }
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/sound.wav", ex -> reply(ex, "audio/wav", audio));
        server.createContext("/page.html", ex -> reply(ex, "text/html; charset=utf-8", "<p>".getBytes()));
        server.createContext("/slow.wav", ex -> {
            ex.getResponseHeaders().set("Content-Type", "audio/wav");
            // The full length is declared up front, so the client expects 40000 bytes but receives
            // only the first 1000 until release opens.
            ex.sendResponseHeaders(200, audio.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(audio, 0, 1000);
                out.flush();
                // Waits at most 10 seconds, so a test that never counts down cannot hold the
                // server thread forever.
                release.await(10, TimeUnit.SECONDS);
                out.write(audio, 1000, audio.length - 1000);
            } catch (IOException | InterruptedException e) {
                // The client went away.
            }
        });
        // Two threads, so a stalled slow.wav exchange does not block other requests.
        executor = Executors.newFixedThreadPool(2);
        server.setExecutor(executor);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        IntentFilter filter = new IntentFilter();
        // Every broadcast name the tests look for; a name left out here would never reach events.
        for (String name : new String[] { "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED",
                "ERROR", "SAVED", "LOADED", "CANCELLED" }) {
            filter.addAction(BROADCAST + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(client, filter);
    }

    @After
    public void tearDown() {
        // Released first so a slow.wav exchange still waiting can finish before the server stops.
        release.countDown();
        for (ServiceController<AudioCacheService> c : caches) {
            c.destroy();
        }
        for (ServiceController<? extends Service> c : started.values()) {
            c.destroy();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(client);
        server.stop(0);
        executor.shutdownNow();
    }

    private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A body length above zero fixes Content-Length, so the response ends after exactly these
        // bytes.
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A new AudioCacheService, reached through its binder. */
    @SuppressWarnings("unchecked")
    private AudioCacheService newService() {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        // Kept so that tearDown destroys every service built here.
        caches.add(controller);
        // onBind is called directly, and its binder is cast to LocalBinder to reach the service
        // instance.
        return ((LocalBinder<AudioCacheService>) controller.get().onBind(new Intent())).getService();
    }

    private void command(AudioCacheService service, String action, String url) {
        // Calls onStartCommand directly with flags 0 and start id 1, passing the URL under the
        // FROM_URI extra.
        service.onStartCommand(new Intent(ACTION + action).putExtra(EXTRA + "FROM_URI", url), 0, 1);
    }

    /** Waits, letting the program run, until done. */
    private void until(BooleanSupplier done) throws Exception {
        // A 15-second deadline; the failure message lists the events seen so far.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; events " + events, System.currentTimeMillis() < end);
            pump();
        }
    }

    /**
     * Lets time pass and the main looper run, and starts each service the program asked for (one
     * instance per class, as the system keeps a running service).
     */
    @SuppressWarnings("unchecked")
    private void pump() throws Exception {
        // Advances the main looper's clock by 10 ms and runs what falls due, including local
        // broadcast delivery.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent intent;
        // Drains each recorded start intent and delivers it, creating the service once per class
        // name and reusing it afterwards.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = started.get(name);
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create();
                started.put(name, c);
            }
            c.withIntent(intent).startCommand(0, 1);
        }
        // A real-time pause so the download and save threads make progress between turns.
        Thread.sleep(5);
    }

    private Intent event(String name, String key, String value) {
        for (Intent e : events) {
            // value.equals means an absent extra never matches; the first match in arrival order
            // is returned.
            if ((BROADCAST + name).equals(e.getAction()) && value.equals(e.getStringExtra(EXTRA + key))) {
                return e;
            }
        }
        return null;
    }

    private boolean downloadNotificationShown() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(R.id.audio_download_notification) != null;
    }

    @Test
    public void downloadsToTheCacheRefusesPagesAndDeletesReloadsAndMerges() throws Exception {
        AudioCacheService service = newService();
        service.setCurrentFile("cache1");
        until(() -> event("ERROR", "FILE", "") != null); // No saved cache yet.

        String url = base + "/sound.wav";
        command(service, "DOWNLOAD", url);
        // SAVED for cache1 follows the download, so by then the finished item has been written to
        // the cache file.
        until(() -> event("SAVED", "FILENAME", "cache1") != null);
        assertArrayEquals(audio, Files.readAllBytes(new File(service.getFilePath(url)).toPath()));
        assertEquals(CacheItem.Status.DOWNLOADED, service.getItem(url).status);
        assertNotNull(event("DOWNLOADED", "FROM_URI", url));
        assertFalse(downloadNotificationShown());
        assertTrue(app.getFileStreamPath("cache1").exists());

        events.clear();
        command(service, "DOWNLOAD", url);
        until(() -> event("ALREADY_IN_CACHE", "FROM_URI", url) != null);
        assertFalse(downloadNotificationShown());

        // page.html is served as text/html, and missing.wav has no server context, so HttpServer
        // answers 404. Both must end as ERROR with a message and no file.
        for (String bad : new String[] { base + "/page.html", base + "/missing.wav" }) {
            events.clear();
            command(service, "DOWNLOAD", bad);
            // Waiting for SAVED as well makes sure the ERROR status is in the cache file before
            // the next round clears events.
            until(() -> (event("ERROR", "FILE", bad) != null) && (event("SAVED", "FILENAME", "cache1") != null));
            assertNotNull(event("ERROR", "FILE", bad).getStringExtra(EXTRA + "ERROR_MESSAGE"));
            assertEquals(CacheItem.Status.ERROR, service.getItem(bad).status);
            assertFalse(new File(service.getFilePath(bad)).exists());
            assertFalse(downloadNotificationShown());
        }

        // A new process: the saved cache is read back.
        caches.remove(0).destroy();
        AudioCacheService.registerCache("cache1", null);
        events.clear();
        service = newService();
        service.setCurrentFile("cache1");
        until(() -> event("LOADED", "FILENAME", "cache1") != null);
        assertTrue(service.isCached(url));

        command(service, "DELETE", url);
        until(() -> event("DELETED", "FROM_URI", url) != null);
        // The file is gone and the URL is no longer cached, yet it stays tracked, which the merge
        // check below relies on.
        assertFalse(new File(service.getFilePath(url)).exists());
        assertFalse(service.isCached(url));

        String other = base + "/other.wav";
        // A second cache file with one cached URL, written through AudioCacheMap itself.
        // startMergeAndDelete loads it into the service, keeps the service's own entries, and then
        // removes the file.
        AudioCacheMap saved = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        saved.setCached(other, true);
        saved.save(app, "cache2");
        service.startMergeAndDelete("cache2");
        until(() -> event("LOADED", "FILENAME", "cache2") != null);
        assertTrue(service.isCached(other));
        assertTrue(service.isTracked(url));
        // The file's removal comes after LOADED, so it is waited for separately.
        until(() -> !app.getFileStreamPath("cache2").exists());
    }

    @Test
    public void cancelStopsARunningDownloadAndTakesTheNotificationDown() throws Exception {
        AudioCacheService service = newService();
        String url = base + "/slow.wav";
        // Accepted here because a network is reported; the offline test shows download returning
        // false otherwise.
        assertTrue(service.download(url));
        until(() -> event("DOWNLOADING", "FROM_URI", url) != null);
        // The stalled response keeps the download running, so the notification can be checked
        // while it is up.
        assertTrue(downloadNotificationShown());

        service.cancelDownload(url);
        pump();
        // Released only after the cancel has been handled, so the download cannot finish first.
        // The status must end as CANCELLED, with neither the file nor its temp-suffixed copy left.
        release.countDown();
        until(() -> service.getItem(url).status == CacheItem.Status.CANCELLED);
        assertFalse(downloadNotificationShown());
        assertFalse(new File(service.getFilePath(url)).exists());
        assertFalse(new File(service.getFilePath(url) + AudioCacheMap.TEMP_SUFFIX).exists());
    }

    @Test
    public void aDownloadFinishingAfterASwitchIsRecordedInItsOwnCacheFile() throws Exception {
        AudioCacheService service = newService();
        String kept = base + "/kept.wav";
        // Marked cached before the first switch; the check after ERROR shows that switching to a
        // file not yet on disk does not clear the map.
        service.setCached(kept, true);
        service.setCurrentFile("cacheA");
        until(() -> event("ERROR", "FILE", "") != null);
        assertTrue(service.isCached(kept));
        String url = base + "/sound.wav";
        assertTrue(service.download(url));
        // Switched while the download runs: the result must go to cacheA, the file current when
        // the download started, and not into the new map.
        service.setCurrentFile("cacheB");

        // All three must hold: the download finished, cacheA was saved, and the notification is
        // gone.
        until(() -> (event("DOWNLOADED", "FROM_URI", url) != null) && (event("SAVED", "FILENAME", "cacheA") != null)
                && !downloadNotificationShown());
        assertFalse(service.isTracked(url));
        assertTrue(AudioCacheMap.load(app, "cacheA").isCached(url));
        assertArrayEquals(audio, Files.readAllBytes(new File(service.getFilePath(url)).toPath()));
    }

    @Test
    public void offlineNothingIsDownloadedButACachedFileIsDeleted() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkUtils.isOnline returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
        AudioCacheService service = newService();
        String url = base + "/sound.wav";
        assertFalse(service.download(url));
        assertFalse(downloadNotificationShown());
        // No start intent was recorded, so an offline download sends nothing at all.
        assertNull(shadowOf(app).getNextStartedService());

        File file = new File(service.getFilePath(url));
        file.getParentFile().mkdirs();
        // A file is placed where the service expects it, so deleting can be checked with no
        // network.
        Files.write(file.toPath(), audio);
        service.setCached(url, true);
        assertTrue(service.deleteCachedFile(url));
        until(() -> event("DELETED", "FROM_URI", url) != null);
        assertFalse(file.exists());
    }

    @Test
    public void aChangeMadeWhileTheCacheIsSavedIsSavedNextTime() throws Exception {
        AudioCacheService service = newService();
        service.setCurrentFile("cacheS");
        until(() -> event("ERROR", "FILE", "") != null);
        service.onStartCommand(new Intent(ACTION + "SAVE_CACHE"), 0, 1);
        pump();
        AudioCacheMap saved = null;
        // Polls in real time for up to 3000 × 5 ms = 15 s, because the save runs apart from this
        // thread and the file cannot be read until it is complete.
        for (int i = 0; (saved == null) && (i < 3000); i++) { // Until the saver has written the file.
            Thread.sleep(5);
            try {
                saved = AudioCacheMap.load(app, "cacheS");
            } catch (IOException e) {
                // Not yet written.
            }
        }
        String url = base + "/sound.wav";
        service.setStatus(url, CacheItem.Status.ERROR); // Before the saver's SAVED is handled.
        until(() -> event("SAVED", "FILENAME", "cacheS") != null);

        events.clear();
        // The status change came after the file was written but before its SAVED was handled, so
        // this ONLY_IF_CHANGED save must still count it as a change.
        service.onStartCommand(new Intent(ACTION + "SAVE_CACHE").putExtra(EXTRA + "ONLY_IF_CHANGED", true), 0, 1);
        until(() -> event("SAVED", "FILENAME", "cacheS") != null);
        // ERROR in the reloaded file proves the second save ran and included the late change.
        assertEquals(CacheItem.Status.ERROR, AudioCacheMap.load(app, "cacheS").getStatus(url));
    }

    @Test
    public void aMapPastItsSizeDropsItsEldestItemAndDeletesItsFile() throws Exception {
        List<String> deleted = new ArrayList<>();
        // Capacity 1: adding a second URL pushes out the first, and the listener records the URL
        // and the success flag.
        AudioCacheMap map = new AudioCacheMap(1, (from, path, success) -> deleted.add(from + " " + success));
        String first = base + "/first.wav";
        File file = new File(map.getFilePath(first));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), audio);
        map.setCached(first, true);
        // Setting a status on a new URL is enough to add it and trigger the eviction.
        map.setStatus(base + "/second.wav", CacheItem.Status.QUEUED);
        // The eviction's delete is waited for rather than assumed done when setStatus returns.
        until(() -> !deleted.isEmpty());
        assertEquals(first + " true", deleted.get(0));
        assertFalse(file.exists());
        assertFalse(map.isTracked(first));
    }
}

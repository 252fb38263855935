/*
 * Robolectric tests of every playlist manager service, each found by class name from a variant
 * string. Manager wraps one such IntentService. It takes the action prefix from the class's public
 * static String method and registers a local receiver for the five broadcast names. Its start
 * feeds intents straight to a fresh instance's onStartCommand, then idles the worker and main
 * loopers so all broadcasts are collected. The static playlist setter and getter are found by
 * signature through reflection. The tests walk each manager through not-found, expand and save,
 * load, stale, bad-name, cancel, missing-base and corrupt-file cases.
 */
package com.telvenex.cintarasul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives each of the 28 playlist managers through its own intents, as a player screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * A fixed key prefix shared by all managers' extras, unlike the per-manager action prefix.
     */
    static final String EXTRA = "com.telvenex.cintarasul.PlaylistManager.extra.";

    /**
     * Each entry must name an existing Audioplayer_<variant>_PlaylistManager class, or Manager's
     * constructor throws.
     */
    static final String[] VARIANTS = {
        "1588496227_2abd962c4d", "1588496231_438e08fa79", "1588496239_090a3dc907",
        "1588496239_6035a68e5c", "1588496239_6eb1073869", "1588496239_f0f94cd745",
        "1588496250_056b49f57b", "1588496250_242c9c4f83", "1588496250_37129f5bef",
        "1588496250_378a9a0b1c", "1588496250_42dc117964", "1588496250_45e7af8157",
        "1588496250_5415e82be2", "1588496250_5d097473df", "1588496250_7e3226a3f8",
        "1588496250_9e698d9f69", "1588496250_a16e0798d1", "1588496250_a4ff318f49",
        "1588496250_b9977f5418", "1588496250_be837071fa", "1588496250_c806478a8e",
        "1588496250_d2aa128720", "1588496250_d8e17208fb", "1588496250_e1ac55fff2",
        "1588496254_0fe278a026", "1588496254_6f2dca0ebe", "1588496254_8f740009a8",
        "1588496254_e99b304ff2",
    };

    private final Context context = RuntimeEnvironment.getApplication();

    /** One playlist manager, reached only through its intents, broadcasts and static hooks. */
    class Manager {
        final Class<?> type;
        final String prefix;
        /**
         * Filled by the receiver and cleared by every start, so it holds only the latest run's
         * broadcasts.
         */
        final List<Intent> broadcasts = new ArrayList<>();
        /**
         * The instance from the latest start, replaced on each call.
         */
        ServiceController<? extends IntentService> controller;

        Manager(String variant) throws Exception {
            type = Class.forName("com.telvenex.cintarasul.Audioplayer_" + variant + "_PlaylistManager");
            // Taken from the first static public no-argument method returning String, and it must
            // equal the per-variant form checked next.
            prefix = (String) staticMethod(String.class).invoke(null);
            assertEquals("com.telvenex.cintarasul.Audioplayer_" + variant + ".PlaylistManager.", prefix);
            IntentFilter filter = new IntentFilter();
            for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED",
                    "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
                filter.addAction(prefix + "broadcast." + b);
            }
            // Lets broadcasts carrying the default category match; broadcasts with no category
            // still match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    broadcasts.add(intent);
                }
            }, filter);
        }

        Method staticMethod(Class<?> returns, Class<?>... parameters) {
            for (Method m : type.getDeclaredMethods()) {
                // Matches on static, exact return type and exact parameter types; a String result
                // must also be public, so a non-public static String method is passed over. The
                // first match wins and is made accessible for invoke.
                if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == returns
                        && Arrays.equals(m.getParameterTypes(), parameters)
                        && (returns != String.class || Modifier.isPublic(m.getModifiers()))) {
                    m.setAccessible(true);
                    return m;
                }
            }
            throw new AssertionError(type + " has no static " + returns);
        }

        void setCurrentPlaylist(Playlist playlist) throws Exception {
            // The setter is the static void method taking one Playlist.
            staticMethod(void.class, Playlist.class).invoke(null, playlist);
        }

        Playlist getCurrentPlaylist() throws Exception {
            return (Playlist) staticMethod(Playlist.class).invoke(null);
        }

        Intent intent(String action) {
            // Explicit intent: the class routes it to this manager, the prefixed action picks the
            // operation, and the data URI is null.
            return new Intent(prefix + "action." + action, null, context, type);
        }

        Intent load(String filename) {
            return intent("LOAD").putExtra(EXTRA + "FILENAME", filename);
        }

        Intent expand(String filename) {
            // Names the resource arrays to expand from and asks for a save to the filename
            // afterwards.
            return intent("EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.files)
                    .putExtra(EXTRA + "TITLES_RES_ID", R.array.titles)
                    .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.descriptions)
                    .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.track_types)
                    .putExtra(EXTRA + "FILENAME", filename)
                    .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        }

        /** Starts a new instance with these intents, as startService would, and waits for it. */
        Manager start(Intent... intents) {
            // Cleared first so received reports only what this start produced.
            broadcasts.clear();
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> serviceType = (Class<? extends IntentService>) type;
            // Only create is called; the intents go straight to onStartCommand, so several can be
            // queued before any runs, as the CANCEL cases need.
            controller = Robolectric.buildService(serviceType).create();
            int startId = 1;
            for (Intent intent : intents) {
                // Start ids count up from 1 within each start.
                controller.get().onStartCommand(intent, 0, startId++);
            }
            // Idling the worker runs every queued intent in order, and idling the main looper then
            // delivers the local broadcasts.
            Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
            shadowOf(worker).idle();
            shadowOf(Looper.getMainLooper()).idle();
            return this;
        }

        /** The broadcasts received, as "NAME" or "NAME:STATUS". */
        List<String> received() {
            List<String> names = new ArrayList<>();
            for (Intent b : broadcasts) {
                String status = b.getStringExtra(EXTRA + "STATUS");
                // For example, the action ending broadcast.PLAYLIST_NOT_LOADED with STATUS
                // NOT_FOUND becomes PLAYLIST_NOT_LOADED:NOT_FOUND.
                names.add(b.getAction().substring((prefix + "broadcast.").length())
                        + (status == null ? "" : ":" + status));
            }
            return names;
        }

        String storedStatus() {
            // The preferences name is the prefix without its trailing dot.
            return context.getSharedPreferences(prefix.substring(0, prefix.length() - 1),
                    Context.MODE_PRIVATE).getString("STATUS", null);
        }
    }

    static List<String> titles(Playlist playlist) {
        List<String> titles = new ArrayList<>();
        for (AudioItem item : playlist.tracks) {
            titles.add(item.title);
        }
        return titles;
    }

    /** What SoundboardService plays on SKIP with nothing playing: the first track handed on. */
    String playedOnSkip() {
        ServiceController<SoundboardService> player = Robolectric.buildService(SoundboardService.class,
                new Intent("com.telvenex.cintarasul.soundboard.action.SKIP")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Only a Playing state yields a title, and any other state returns null.
        String title = (player.get().playbackState == AudioService.PlaybackState.Playing)
                ? player.get().getTrackTitle() : null;
        player.destroy();
        return title;
    }

    @Test
    public void everyManagerLoadsExpandsSavesAndCancels() throws Exception {
        // Registration gives the tracks media info, so SoundboardService can play what the expand
        // produced.
        PlayerHost.registerBundledTracks();
        for (String variant : VARIANTS) {
            Manager m = new Manager(variant);
            // A filename per variant keeps one manager's saved file from satisfying another's
            // load.
            String file = variant + ".playlist";

            // Nothing is saved under this name yet, so the first load reports NOT_FOUND.
            assertEquals(variant, List.of("PLAYLIST_NOT_LOADED:NOT_FOUND"), m.start(m.load(file)).received());

            // EXPAND fills the current playlist, and its id must come back in the first broadcast.
            m.setCurrentPlaylist(new Playlist("id-" + variant, "Sounds"));
            m.start(m.expand(file));
            assertEquals(variant, List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), m.received());
            assertEquals(variant, "id-" + variant, m.broadcasts.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
            assertTrue(variant, new File(context.getFilesDir(), file).isFile());
            // After the expand, a skip with nothing playing must start Chime, the first bundled
            // track.
            assertEquals(variant, "Chime", playedOnSkip());

            // Clearing the current playlist makes the next load show that it came from the saved
            // file.
            m.setCurrentPlaylist(null);
            assertEquals(variant, List.of("PLAYLIST_LOADED"), m.start(m.load(file)).received());
            assertEquals(variant, "FRESH", m.storedStatus());
            assertEquals(variant, "id-" + variant, m.getCurrentPlaylist().id);
            assertEquals(variant, List.of("Chime", "Knock", "Bell"), titles(m.getCurrentPlaylist()));

            // Sleeping 5 ms makes the file older than the 1 ms maximum age passed next, so it
            // reads as STALE.
            Thread.sleep(5);
            m.start(m.load(file).putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
            assertEquals(variant, List.of("PLAYLIST_NOT_LOADED:STALE"), m.received());

            // An empty filename broadcasts ERROR with ERROR_LOADING, not PLAYLIST_NOT_LOADED.
            assertEquals(variant, List.of("ERROR:ERROR_LOADING"), m.start(m.load("")).received());

            // CANCEL queued ahead of LOAD in the same start cancels it, and STATUS names the
            // cancelled operation.
            assertEquals(variant, List.of("ERROR:CANCELLED_LOADING"),
                    m.start(m.intent("CANCEL"), m.load(file)).received());
            assertEquals(variant, List.of("ERROR:CANCELLED_EXPANDING"),
                    m.start(m.intent("CANCEL"), m.expand(file)).received());
            // The cancelled expand also leaves its status in preferences.
            assertEquals(variant, "CANCELLED_EXPANDING", m.storedStatus());
        }
    }

    @Test
    public void loadIntentOfTheFactoryTakesAPlaylistOfAnyAge() throws Exception {
        for (String variant : VARIANTS) {
            Manager m = new Manager(variant);
            m.setCurrentPlaylist(new Playlist("old", "Old"));
            m.start(m.expand("old.playlist"));
            Thread.sleep(5);
            // The class's static factory taking a Context and a filename; its intent must load the
            // aged file without a STALE result.
            Intent loadIntent = (Intent) m.staticMethod(Intent.class, Context.class, String.class)
                    .invoke(null, context, "old.playlist");
            assertEquals(variant, List.of("PLAYLIST_LOADED"), m.start(loadIntent).received());
        }
    }

    @Test
    public void expandWithoutBasePlaylistIsAnError() throws Exception {
        for (String variant : VARIANTS) {
            Manager m = new Manager(variant);
            m.setCurrentPlaylist(null);
            // With no current playlist, EXPAND fails and writes no file.
            assertEquals(variant, List.of("ERROR:ERROR_EXPANDING"), m.start(m.expand("none.playlist")).received());
            assertFalse(variant, new File(context.getFilesDir(), "none.playlist").exists());
        }
    }

    @Test
    public void unreadableFileIsALoadingError() throws Exception {
        // Writes text that is not a playlist into the app's files directory, where the saved
        // playlists are also checked.
        try (FileOutputStream out = context.openFileOutput("bad.playlist", Context.MODE_PRIVATE)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        for (String variant : VARIANTS) {
            Manager m = new Manager(variant);
            // A file that exists but can't be read as a playlist gives PLAYLIST_NOT_LOADED with
            // ERROR_LOADING, unlike the empty-name case.
            assertEquals(variant, List.of("PLAYLIST_NOT_LOADED:ERROR_LOADING"),
                    m.start(m.load("bad.playlist")).received());
        }
    }
}

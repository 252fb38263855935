/*
 * Parameterized Robolectric test run once for each screen class in screens. Each run registers the
 * bundled tracks, tags chime, makes bell unreadable, and starts the screen twice through
 * PlayerHost.start. The first start must run LOAD then EXPAND because nothing is saved; the second
 * must run only LOAD and leave the stored status FRESH. The test then taps a row and runs the
 * SoundboardService that the tap starts. It also long-presses rows and reads their info dialog
 * through longPress, which polls the main looper until the background read ends.
 */
package com.telvenex.cintarasul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each player screen, started as the start command starts it: it lists the playlist, and a
 * long-press shows a track's info.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * {0} puts the screen class in each test's name, so a failure shows which screen broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {AudioPlayerActivity.class},
            {AudioPlayer.class},
            {Audioplayer_1588496254_8f740009a8.class},
            {Audioplayer_1588496250_9e698d9f69.class},
            {Audioplayer_1588496250_c806478a8e.class},
            {Audioplayer_1588496231_438e08fa79.class},
            {Audioplayer_1588496239_090a3dc907.class},
            {Audioplayer_1588496239_6eb1073869.class},
            {Audioplayer_1588496239_f0f94cd745.class},
            {Audioplayer_1588496250_056b49f57b.class},
            {Audioplayer_1588496250_242c9c4f83.class},
            {Audioplayer_1588496250_37129f5bef.class},
            {Audioplayer_1588496250_378a9a0b1c.class},
            {Audioplayer_1588496250_42dc117964.class},
            {Audioplayer_1588496250_45e7af8157.class},
            {Audioplayer_1588496250_5415e82be2.class},
            {Audioplayer_1588496250_5d097473df.class},
            {Audioplayer_1588496250_7e3226a3f8.class},
            {Audioplayer_1588496250_a16e0798d1.class},
            {Audioplayer_1588496250_a4ff318f49.class},
            {Audioplayer_1588496250_b9977f5418.class},
            {Audioplayer_1588496250_be837071fa.class},
            {Audioplayer_1588496250_d2aa128720.class},
            {Audioplayer_1588496250_d8e17208fb.class},
            {Audioplayer_1588496250_e1ac55fff2.class},
            {Audioplayer_1588496254_6f2dca0ebe.class},
            {Audioplayer_1588496254_e99b304ff2.class},
        });
    }

    /**
     * Titles in the order the list shows them, so a row's index matches its position here.
     */
    private static final List<String> TITLES = Arrays.asList("Chime", "Knock", "Bell");

    /**
     * The screen class taken from the current row of screens.
     */
    private final Class<? extends PlayerActivity> type;

    public PlayerScreenTest(Class<? extends PlayerActivity> type) {
        this.type = type;
    }

    @Test
    public void listsThePlaylistAndShowsTrackInfo() throws Exception {
        PlayerHost.registerBundledTracks();
        // Chime carries tags; Bell can't be read.
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE,
            MediaMetadataRetriever.METADATA_KEY_ARTIST, MediaMetadataRetriever.METADATA_KEY_ALBUM,
            MediaMetadataRetriever.METADATA_KEY_GENRE, MediaMetadataRetriever.METADATA_KEY_YEAR,
            MediaMetadataRetriever.METADATA_KEY_DATE};
        String[] tags = {"Chime", "Ann Example", "Rings", "Bells", "2020", "20200101"};
        for (int i = 0; i < keys.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(PlayerHost.source("chime"), keys[i], tags[i]);
        }
        // Every read of bell's source throws from here on.
        ShadowMediaMetadataRetriever.addException(PlayerHost.source("bell"),
                new IllegalArgumentException("not a media file"));

        // First start: nothing saved, so the base playlist is expanded and saved.
        List<String> actions = new ArrayList<>();
        // Collects the action of each started service, in start order.
        ActivityController<? extends PlayerActivity> started = PlayerHost.start(type, actions);
        PlayerActivity screen = started.get();
        // Ties the screen to its own manager: the expected actions and the preferences name both
        // derive from this prefix.
        String prefix = screen.playlistPrefix();
        // Exactly these two actions in this order must run, so an extra or missing service start
        // fails.
        assertEquals(Arrays.asList(prefix + "action.LOAD", prefix + "action.EXPAND"), actions);
        assertEquals(TITLES, PlayerHost.shownTracks(screen));
        // The loading panel must be hidden once the playlist has arrived.
        assertEquals(View.GONE, screen.findViewById(R.id.loading_panel).getVisibility());

        // Full teardown, so the second start begins with a new activity.
        started.pause().stop().destroy();

        // Second start: the saved playlist loads fresh.
        actions.clear();
        started = PlayerHost.start(type, actions);
        screen = started.get();
        assertEquals(Collections.singletonList(prefix + "action.LOAD"), actions);
        // The preferences name is the prefix without its trailing dot.
        assertEquals("FRESH", RuntimeEnvironment.getApplication().getSharedPreferences(
                prefix.substring(0, prefix.length() - 1), Context.MODE_PRIVATE)
                .getString("STATUS", null));
        assertEquals(TITLES, PlayerHost.shownTracks(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.loading_panel).getVisibility());

        // A tap plays the track through SoundboardService.
        ((RecyclerView) screen.findViewById(R.id.track_list)).getChildAt(1).performClick();
        // The tap only queues a start, so the test takes that intent and runs the service itself;
        // row 1 is Knock, hence the expected title.
        ServiceController<SoundboardService> player = Robolectric.buildService(SoundboardService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // Runs what the service posted to the main looper before its state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioService.PlaybackState.Playing, player.get().playbackState);
        assertEquals("Knock", player.get().getTrackTitle());
        player.destroy();

        // Row 0 is chime with all six tags set.
        String info = longPress(screen, 0);
        // The dialog text doubles as the failure message, so a mismatch prints the whole text.
        assertEquals(info, 6, info.split("\n").length);
        assertTrue(info, info.contains("Title: Chime\n") && info.contains("Artist: Ann Example\n")
                && info.contains("Album: Rings\n") && info.toLowerCase().contains("chime"));

        // Knock has no tags, so artist and album show empty while the file name still appears.
        info = longPress(screen, 1);
        assertEquals(info, 6, info.split("\n").length);
        assertTrue(info, info.contains("Artist: \n") && info.contains("Album: \n")
                && info.toLowerCase().contains("knock"));

        // Reading bell throws, so no info dialog shows and a toast appears instead.
        assertNull(longPress(screen, 2));
        assertEquals("unable to get track info", ShadowToast.getTextOfLatestToast());
        started.pause().stop().destroy();
    }

    /**
     * Long-presses the row, waits until dialog 3 is removed, and returns the text of dialog 2
     * (closing it), or null when dialog 2 is not showing. (Robolectric's removeDialog forgets a
     * dialog without dismissing it, so the activity's dialogs are looked up by id.)
     */
    private static String longPress(PlayerActivity screen, int row) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.track_list);
        list.getChildAt(row).performLongClick();
        ShadowActivity activity = shadowOf(screen);
        // The reading dialog must be showing straight after the press, before any idling.
        assertTrue(activity.getDialogById(PlayerActivity.DIALOG_READING_INFO).isShowing());
        // MediaSource reads on its own thread; its result comes back through the main looper.
        for (int i = 0; i < 500
                && activity.getDialogById(PlayerActivity.DIALOG_READING_INFO) != null; i++) {
            // Up to 500 rounds of 10 ms, about five seconds, each idling the main looper so the
            // background result can be delivered and the reading dialog removed.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A dismissed dialog from an earlier press stays registered by id, so isShowing, not null,
        // decides whether this press showed one.
        AlertDialog info = (AlertDialog) activity.getDialogById(PlayerActivity.DIALOG_TRACK_INFO);
        if (info == null || !info.isShowing()) {
            return null;
        }
        // Dismissing leaves no dialog open for the next press, and the text is still read from the
        // dismissed dialog's views.
        info.dismiss();
        return ((TextView) info.findViewById(android.R.id.message)).getText().toString();
    }
}

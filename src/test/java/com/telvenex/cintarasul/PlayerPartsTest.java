/*
 * Robolectric tests of two pieces the player screens use. load drives MediaSource's asynchronous
 * tag loading for one AudioItem and collects, in order, any onError calls and the final onLoaded
 * summary, waiting on a latch for the summary. The first test tags one bundled track, makes
 * another unreadable and also tries a null path. The grid tests read the span count of the track
 * list's GridLayoutManager on an extra-large landscape screen and under the default configuration.
 */
package com.telvenex.cintarasul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The parts the player screens rest on: what MediaSource reports, and the track grid.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerPartsTest {
    /** Loads the item's tags and returns what the listener heard, in order. */
    private static List<String> load(String path) throws InterruptedException {
        AudioItem item = new AudioItem();
        item.path = path;
        final List<String> heard = new ArrayList<>();
        // The latch is counted down only in onLoaded, so an error alone never releases the wait;
        // the assertions below expect any error first, then the load result.
        final CountDownLatch loaded = new CountDownLatch(1);
        new MediaSource(RuntimeEnvironment.getApplication()).load(item,
                new MediaSource.LoadListener() {
                    @Override
                    public void onLoaded(LoadResult result) {
                        // The result is flattened into one string, and a null trackInfo prints as
                        // info=null instead of failing.
                        heard.add("read=" + result.sourceRead + " info=" + (result.trackInfo == null
                                ? null : result.trackInfo.artist + "/" + result.trackInfo.period));
                        loaded.countDown();
                    }

                    @Override
                    public void onError(String message, int code) {
                        // Errors are recorded as code then message; for example, a null path gives
                        // -3 followed by its message.
                        heard.add(code + " " + message);
                    }
                });
        // await gives up after five seconds, so a missing onLoaded fails the assertion instead of
        // hanging the test.
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        return heard;
    }

    @Test
    public void mediaSourceReportsWhatItCouldRead() throws Exception {
        // Registration gives every bundled track only a duration and MIME type; the next lines add
        // tags to chime and make bell throw.
        PlayerHost.registerBundledTracks();
        ShadowMediaMetadataRetriever.addMetadata(PlayerHost.source("chime"),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann Example");
        ShadowMediaMetadataRetriever.addMetadata(PlayerHost.source("chime"),
                MediaMetadataRetriever.METADATA_KEY_DATE, "20200101");
        // Every retrieval on bell's source now throws, which the assertion below expects
        // MediaSource to report as code -1.
        ShadowMediaMetadataRetriever.addException(PlayerHost.source("bell"),
                new IllegalArgumentException("not a media file"));
        // Must match the URI form PlayerHost.source builds, or the registrations above would not
        // apply to these paths.
        String raw = "android.resource://com.telvenex.cintarasul/raw/";

        assertEquals(List.of("read=true info=Ann Example/20200101"), load(raw + "chime"));
        // Duration and type are no tags.
        assertEquals(List.of("read=true info=null"), load(raw + "knock"));
        // An unreadable source gives an error first, then a result with sourceRead false.
        assertEquals(List.of("-1 unable to read " + raw + "bell", "read=false info=null"),
                load(raw + "bell"));
        assertEquals(List.of("-3 the track names no source", "read=false info=null"), load(null));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTrackGridWidensOnALargeScreen() {
        // The qualifiers select an extra-large landscape configuration for this test only.
        ActivityController<AudioPlayer> screen = Robolectric.buildActivity(AudioPlayer.class).setup();
        // Idling runs any work posted during setup before the span count is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.get().findViewById(R.id.track_list);
        // Columns of about the preferred 320dp each.
        int columns = ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
        // Only more than one column is required, not an exact count.
        assertTrue(columns > 1);
        // Detached and attached again, the grid keeps its columns.
        ViewGroup parent = (ViewGroup) list.getParent();
        int index = parent.indexOfChild(list);
        // Removing the list and adding it back at the same index makes it detach and attach again,
        // and the span count must survive that.
        parent.removeView(list);
        parent.addView(list, index);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(columns, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        screen.destroy();
    }

    @Test
    public void theTrackGridKeepsOneColumnOnAPhone() {
        // Without qualifiers the default configuration applies, and the grid must stay at one
        // column.
        ActivityController<AudioPlayer> screen = Robolectric.buildActivity(AudioPlayer.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.get().findViewById(R.id.track_list);
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        screen.destroy();
    }
}

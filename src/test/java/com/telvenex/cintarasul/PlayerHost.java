/*
 * Test helpers that make Robolectric behave like a device around the player screens.
 * registerBundledTracks reads each bundled WAVE resource listed in R.array.files and derives its
 * duration. It registers that duration with the shadow media player and metadata retriever under
 * the same DataSource that source builds. start runs an activity through full setup, then
 * runStartedServices drains the started-service queue by running each IntentService on its worker
 * looper, and the main looper is left to settle. shownTracks reads the row titles back off the
 * track list.
 */
package com.telvenex.cintarasul;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part under Robolectric: what a device holds and does around the player screens.
 */
final class PlayerHost {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private PlayerHost() {
    }

    /** The data source of the bundled track with the given raw name. */
    static DataSource source(String rawName) {
        // The shadows look up media info by DataSource, so registering and opening a track must
        // use this same URI form, built from the live package name.
        Context context = RuntimeEnvironment.getApplication();
        return DataSource.toDataSource(context,
                Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + rawName));
    }

    /**
     * Registers each bundled track's media info as a device holds it: the duration read from its
     * WAVE header, and its MIME type. A device reads no tags from these WAVE files.
     */
    static void registerBundledTracks() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Resources resources = context.getResources();
        for (String file : resources.getStringArray(R.array.files)) {
            // Only the last path segment is kept; for example, a listed file ending in /raw/chime
            // gives chime, which is both the raw resource name and the key passed to source.
            String name = Uri.parse(file).getLastPathSegment();
            int duration;
            // The resource is looked up by that same name, and the stream is closed before
            // anything is registered.
            try (InputStream in = resources.openRawResource(
                    resources.getIdentifier(name, "raw", context.getPackageName()))) {
                duration = wavDurationMillis(in);
            }
            DataSource source = source(name);
            // MediaInfo's second argument is the preparation delay; zero lets prepare complete at
            // once.
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(duration, 0));
            // The retriever gets the duration as a millisecond string, as MediaMetadataRetriever
            // returns it. Only duration and MIME type are set here, so a tag lookup finds nothing
            // unless a test adds it.
            ShadowMediaMetadataRetriever.addMetadata(source,
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
            ShadowMediaMetadataRetriever.addMetadata(source,
                    MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/x-wav");
        }
    }

    /** The length of a RIFF WAVE file's data chunk at the byte rate of its fmt chunk. */
    private static int wavDurationMillis(InputStream in) throws IOException {
        // The whole file is read into memory, and RIFF fields are little-endian, so the order is
        // set before any getInt.
        ByteBuffer wav = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        int byteRate = 0;
        // Chunks start after the 12-byte RIFF header (id, size, form type), and the loop stops
        // once fewer than 8 bytes are left for a chunk header.
        for (int chunk = 12; chunk + 8 <= wav.limit(); ) {
            String id = new String(wav.array(), chunk, 4, "US-ASCII");
            int size = wav.getInt(chunk + 4);
            if (id.equals("fmt ")) {
                // The byte rate sits 8 bytes into the fmt body, after audio format, channels and
                // sample rate, so it is 8 header bytes plus those 8.
                byteRate = wav.getInt(chunk + 16);
            } else if (id.equals("data")) {
                // The long multiply keeps the product from overflowing int; for example, an
                // 88200-byte data chunk at 44100 bytes per second gives 88200 * 1000 / 44100 =
                // 2000 ms.
                return (int) (size * 1000L / byteRate);
            }
            // Chunks are padded to an even length, so an odd size skips one more byte; for
            // example, size 5 advances 8 + 5 + 1 = 14.
            chunk += 8 + size + (size & 1);
        }
        // Reached when the chunks run out without a data chunk, and the exception propagates out
        // of registerBundledTracks.
        throw new IOException("no data chunk");
    }

    /**
     * Starts the activity as a launcher does, runs the services it starts as the system would,
     * and lets the screen settle. The actions of the services run are added to actions.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> type, List<String> actions) {
        // setup runs create, start, postCreate, resume and visible, so any services the screen
        // starts at launch are already queued.
        ActivityController<T> activity = Robolectric.buildActivity(type).setup();
        // Starting a service only queues its intent, so running the services here is what lets the
        // screen receive their results.
        actions.addAll(runStartedServices());
        // idleFor moves the main looper's clock on by a second, which also runs delayed posts that
        // a plain idle would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** Runs the started IntentServices one by one until none is left; returns their actions. */
    static List<String> runStartedServices() {
        List<String> actions = new ArrayList<>();
        // Idling first runs pending main-thread work that may still start services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Each call removes one intent from the queue, so services started while earlier ones run
        // are picked up too, and the loop ends once the queue is empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                != null) {
            // The action is recorded before its service runs, so the returned list is in start
            // order.
            actions.add(intent.getAction());
            Class<? extends IntentService> type;
            try {
                // The component names the service class, and asSubclass throws ClassCastException
                // if that class is not an IntentService.
                type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(IntentService.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ServiceController<? extends IntentService> service =
                    Robolectric.buildService(type, intent).create().startCommand(0, 1);
            // The worker looper is a private IntentService field reached by reflection, and idling
            // it runs the queued onHandleIntent before returning.
            Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
            shadowOf(worker).idle();
            // After the service is destroyed, idling the main looper delivers what it posted or
            // broadcast.
            service.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return actions;
    }

    /** The track titles the screen shows. */
    static List<String> shownTracks(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.track_list);
        List<String> titles = new ArrayList<>();
        // Only rows currently laid out are children, so off-screen rows are missing, and each row
        // must be a TextView or the cast fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return titles;
    }
}

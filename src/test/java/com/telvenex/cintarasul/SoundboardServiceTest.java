/*
 * Drives SoundboardService under Robolectric only through the intents it receives, then checks the
 * service's playback and focus fields, the shadow MediaPlayer, the foreground notification and the
 * shadow AudioManager. setUp registers every bundled track as a 2000 ms media item. It then hands
 * the expanded playlist to AudioService before any test sends an intent. send builds the service
 * on the first intent and feeds every later one as a new start command, so all calls in a test
 * share one service and one player. play advances the main looper's clock so that position,
 * preparation delays and completion take effect.
 */
package com.telvenex.cintarasul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Soundboard playback: SoundboardService driven by its own intents over AudioService. */
@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    /**
     * Full action names are this prefix plus the suffix given to send, so "PAUSE" becomes the
     * prefix followed by PAUSE.
     */
    private static final String ACTION = "com.telvenex.cintarasul.soundboard.action.";
    /**
     * The tests rely on playlist order: SKIP from CHIME gives KNOCK, SKIP from a URI outside the
     * playlist gives CHIME, and SKIP from BELL stops, so BELL is last.
     */
    private static final String CHIME = "android.resource://com.telvenex.cintarasul/raw/chime";
    private static final String KNOCK = "android.resource://com.telvenex.cintarasul/raw/knock";
    private static final String BELL = "android.resource://com.telvenex.cintarasul/raw/bell";

    private Context ctx;
    private ShadowAudioManager audio;
    private ServiceController<SoundboardService> controller;
    private SoundboardService service;
    /**
     * Incremented on every send, so each start command carries a fresh id.
     */
    private int startId;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The shadow records focus requests and abandoned requests, and lets tests set the next
        // request's response.
        audio = shadowOf((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE));
        Resources res = ctx.getResources();
        // MediaInfo(2000, 0) makes each track 2000 ms long with no preparation delay; the shadow
        // player can only load sources registered this way.
        for (String track : res.getStringArray(R.array.files))
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(track)),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The playlist as the playlist managers expand it and hand it on.
        AudioService.onPlaylistLoaded(new Playlist.PlaylistExpander("id", "name")
                .expand(res.getStringArray(R.array.files), res.getStringArray(R.array.titles),
                        res.getStringArray(R.array.descriptions), res.getStringArray(R.array.track_types))
                .build());
    }

    /** Starts the service (once) with the action, as a caller's startService would, and idles. */
    private void send(String action, String url, String title) {
        // The URL travels both as the intent's data and as an extra; a null url sends a bare
        // action such as PAUSE or STOP.
        Intent intent = new Intent(ACTION + action, url == null ? null : Uri.parse(url), ctx,
                SoundboardService.class);
        if (url != null)
            intent.putExtra("com.telvenex.cintarasul.extra.URL", url)
                    .putExtra("com.telvenex.cintarasul.extra.TITLE", title);
        // Only the first send creates the service with its intent; later sends reuse it, so state
        // carries from one call to the next.
        if (controller == null) {
            controller = Robolectric.buildService(SoundboardService.class, intent).create();
            service = controller.get();
            // Any call the player's state does not allow fails the test.
            shadowOf(media()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        }
        // Idling after startCommand runs anything the service posted to the main looper before the
        // test asserts.
        controller.withIntent(intent).startCommand(0, ++startId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action) {
        send(action, null, null);
    }

    private MediaPlayer media() {
        // Reads the service's own player field, so assertions see the same MediaPlayer the service
        // drives.
        return service.player.mediaPlayer;
    }

    private void play(long millis) {
        // The shadow player's position follows the looper clock, so play(500) leaves a 2000 ms
        // track at 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String notificationText() {
        // Uses the last notification passed to startForeground; this fails if the service never
        // went foreground.
        Notification n = shadowOf(service).getLastForegroundNotification();
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Playing here means three things together: the service state, the player actually running,
     * and the loaded source being the given track.
     */
    private void assertPlaying(String track) {
        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
        assertTrue(media().isPlaying());
        assertEquals(DataSource.toDataSource(ctx, Uri.parse(track)), shadowOf(media()).getDataSource());
    }

    @Test
    public void tappedTrackPlaysAndItsIntentsControlIt() {
        // Resolving this intent checks that the manifest routes the URL action to this service.
        Intent tap = new Intent(ACTION + "URL", null, ctx, SoundboardService.class);
        assertNotNull(ctx.getPackageManager().resolveService(tap, 0));

        send("URL", CHIME, "Chime");
        assertPlaying(CHIME);
        // The notification text is the title followed by "(playing)" or "(paused)".
        assertEquals("Chime (playing)", notificationText());
        assertEquals(AudioService.FocusState.FOCUSED, service.focusState);

        play(500);
        send("PAUSE");
        assertEquals(AudioService.PlaybackState.Paused, service.playbackState);
        assertFalse(media().isPlaying());
        assertEquals("Chime (paused)", notificationText());
        assertEquals(AudioService.FocusState.UNFOCUSED, service.focusState);

        // PLAY_IF_PAUSED resumes at the 500 ms where the pause happened, whereas PLAY restarts the
        // track from 0.
        send("PLAY_IF_PAUSED");
        assertPlaying(CHIME);
        assertEquals(500, media().getCurrentPosition());
        send("PLAY");
        assertPlaying(CHIME);
        assertEquals(0, media().getCurrentPosition());

        play(500);
        // After 500 ms of playback, REWIND returns the position to 0.
        send("REWIND");
        assertEquals(0, media().getCurrentPosition());

        send("SKIP");
        assertPlaying(KNOCK);
        assertEquals("Knock (playing)", notificationText());

        send("STOP");
        assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);
        assertFalse(media().isPlaying());
        assertEquals(AudioService.FocusState.UNFOCUSED, service.focusState);
        // STOP abandons the very focus request object the service holds and also leaves the
        // foreground.
        assertSame(service.focusRequest, audio.getLastAbandonedAudioFocusRequest());
        assertTrue(shadowOf(service).isForegroundStopped());

        // PAUSE_IF_PLAYING from Stopped changes nothing.
        send("PAUSE_IF_PLAYING");
        assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);

        send("PLAY");
        assertPlaying(KNOCK);
        // Idling delivers the noisy broadcast, and the receiver pauses playback.
        ctx.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioService.PlaybackState.Paused, service.playbackState);

        send("PLAY");
        assertPlaying(KNOCK);
        // Calls the listener attached to the service's last focus request directly, as the system
        // would on a permanent loss.
        audio.getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener()
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(AudioService.PlaybackState.Paused, service.playbackState);
        assertFalse(media().isPlaying());
    }

    @Test
    public void focusIsGainedForPlaybackAndOnlyALastingLossGivesItUp() {
        send("URL", CHIME, "Chime");
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        // The service asks for AUDIOFOCUS_GAIN, the lasting kind of focus.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);
        AudioManager.OnAudioFocusChangeListener listener = request.audioFocusRequest.getOnAudioFocusChangeListener();

        // A transient loss pauses but keeps the request, so that focus can come back.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(AudioService.PlaybackState.Paused, service.playbackState);
        assertEquals(AudioService.FocusState.FOCUSED, service.focusState);
        assertNull(audio.getLastAbandonedAudioFocusRequest());

        // After a lasting loss, playing again asks for focus again.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(AudioService.FocusState.UNFOCUSED, service.focusState);
        // With a delayed response the track still plays, but focusState stays UNFOCUSED until the
        // listener later reports GAIN.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_DELAYED);
        send("PLAY");
        assertPlaying(CHIME);
        assertEquals(AudioService.FocusState.UNFOCUSED, service.focusState);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(AudioService.FocusState.FOCUSED, service.focusState);
    }

    @Test
    public void skipStartsAtTheFirstTrackFromOutsideThePlaylistAndStopsAfterTheLast() {
        // A URI outside the playlist needs its own registration; the null title makes the
        // notification show the URI itself.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse("file:///other.wav")),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        send("URL", "file:///other.wav", null);
        assertEquals("file:///other.wav (playing)", notificationText());
        send("SKIP");
        assertPlaying(CHIME);

        send("PLAY", BELL, "Bell"); // PLAY naming another track plays that one
        assertPlaying(BELL);
        // BELL is the last track, so SKIP stops instead of wrapping around.
        send("SKIP");
        assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);
        assertFalse(media().isPlaying());
    }

    @Test
    public void completionAndErrorsStopAndPlayStartsTheTrackAgain() {
        send("URL", CHIME, "Chime");
        // 2500 ms is past the 2000 ms length, so completion fires; it stops playback and drops
        // focus.
        play(2500);
        assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);
        assertEquals(AudioService.FocusState.UNFOCUSED, service.focusState);
        send("PLAY");
        assertPlaying(CHIME);
        assertEquals(0, media().getCurrentPosition());

        // Simulates the player reporting an error; this stops playback just as completion does.
        shadowOf(media()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);
        assertEquals(AudioService.FocusState.UNFOCUSED, service.focusState);

        // A track that can't be read stops what was playing.
        send("PLAY");
        assertPlaying(CHIME);
        // Loading KNOCK will now throw IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(ctx, Uri.parse(KNOCK)), new IOException());
        send("URL", KNOCK, "Knock");
        assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);
        assertEquals(AudioService.FocusState.UNFOCUSED, service.focusState);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void theWrapperRefusesWhatThePlayerCannotDoWhilePreparing() {
        // Re-registering BELL with a 300 ms preparation delay keeps it Preparing until the clock
        // advances 300 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(BELL)),
                new ShadowMediaPlayer.MediaInfo(2000, 300));
        send("URL", BELL, "Bell");
        assertEquals(AudioService.PlaybackState.Preparing, service.playbackState);
        assertFalse(service.player.canPerform(MediaPlayerWrapper.Operation.SEEK_TO));
        // PLAY, REWIND and PAUSE must all be held back while preparing: with the ASSERT behavior,
        // any call forwarded to the player would fail the test.
        send("PLAY");
        send("REWIND");
        send("PAUSE");
        assertEquals(AudioService.PlaybackState.Preparing, service.playbackState);
        play(300);
        assertPlaying(BELL);
    }

    @Test
    public void soundboardIntentReceiverIsRegistered() throws Exception {
        // getReceiverInfo throws when the manifest lacks the receiver, which is why the test
        // declares Exception.
        assertNotNull(ctx.getPackageManager().getReceiverInfo(
                new ComponentName(ctx, SoundboardIntentReceiver.class), 0));
    }
}

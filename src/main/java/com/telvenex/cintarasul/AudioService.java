/*
 * Drives one MediaPlayerWrapper through PlaybackState. startSource resets the player, sets the
 * source and prepares it asynchronously. play either starts the prepared player or prepares a
 * stopped source again. Pause keeps the player, while stop, completion and errors end in halt,
 * which resets it, releases focus and drops the foreground notification. Subclasses supply the
 * actions, focus requests and on* callbacks, including onPrepared. The playlist is static, is set
 * through onPlaylistLoaded and onPlaylistExpanded, and is read only by skip.
 */
package com.telvenex.cintarasul;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Plays audio; SoundboardService's base. Keeps the playlist that the playlist managers hand on,
 * plays one source at a time through a MediaPlayerWrapper, holds audio focus while playing and
 * shows the foreground notification. Subclasses dispatch their start actions to the methods below.
 */
public abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {
    /** The source (a URI) that URL and PLAY intents name, and its title. */
    static final String EXTRA_URL = "com.telvenex.cintarasul.extra.URL";
    static final String EXTRA_TITLE = "com.telvenex.cintarasul.extra.TITLE";
    private static final String CHANNEL_ID = "audio_playback";

    /**
     * Static, so it outlives each instance and is shared by all subclasses. It is null until one
     * of the two setters runs, and skip then treats it as empty.
     */
    private static Playlist playlist;

    enum PlaybackState { Stopped, Preparing, Playing, Paused }

    enum FocusState { FOCUSED, UNFOCUSED }

    MediaPlayerWrapper player;
    /**
     * Moved only by setState: Preparing after prepareAsync, Playing on start, Paused on a
     * successful pause, and Stopped in halt.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    FocusManager focusManager;
    FocusState focusState = FocusState.UNFOCUSED;
    private String source;
    private String trackTitle;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    /** The kind of service; it is also the id of its notification. */
    abstract int getServiceType();

    abstract int getStreamType();

    public abstract String getPlayAction();

    public abstract String getPauseAction();

    public abstract String getStopAction();

    public abstract String getSkipAction();

    public abstract String getRewindAction();

    abstract AudioFocusRequest getFocusRequest();

    /** Called before the player starts. */
    abstract void requestAudioFocus();

    /** Called when playback is paused by the user, stops, completes or fails. */
    abstract void releaseAudioFocus();

    protected abstract void onSourceChanged(String source);

    protected abstract void onProgressChanged(String source, long percent);

    protected abstract void onPlaybackPaused();

    protected abstract void onPlaybackStopped();

    protected abstract void onPlaybackCompleted();

    protected abstract void onPlaybackError();

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayerWrapper(this);
        focusManager = new FocusManager((AudioManager) getSystemService(AUDIO_SERVICE));
        // Notification channels exist only from Android O on; the builder's channel id has no
        // effect before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID,
                            getString(R.string.audio_manager_notification_channel),
                            NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void onDestroy() {
        releaseAudioFocus();
        player.release();
        super.onDestroy();
    }

    /**
     * Plays the source the intent names in EXTRA_URL when it is not the current one; otherwise
     * plays the current source.
     */
    void startPlayback(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        // Example: an intent without EXTRA_URL, or naming the source already set, goes to play.
        // Any other URL starts that source anew.
        if (url != null && !url.equals(source))
            startUrl(intent);
        else
            play();
    }

    /** Starts or resumes the current source; a stopped one is prepared again. */
    void play() {
        // The notification goes up before the player starts, so the service is in the foreground
        // while it plays.
        if (player.canPerform(MediaPlayerWrapper.Operation.START)) {
            setState(PlaybackState.Playing);
            updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
            startPlayer();
        } else if (playbackState == PlaybackState.Stopped && source != null) {
            startSource(source, trackTitle);
        }
    }

    /**
     * Pauses playback. A pause the user asks for (or the output becoming noisy) also gives up
     * audio focus; a pause on losing focus keeps the request, so that focus can come back.
     */
    void pause(boolean releaseFocus) {
        // Nothing changes unless the wrapper reports that the pause took effect.
        if (player.pause()) {
            setState(PlaybackState.Paused);
            if (releaseFocus)
                releaseAudioFocus();
            updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_paused) + ")");
            onPlaybackPaused();
        }
    }

    void stop() {
        // halt has already released focus and foreground by the time subclasses hear of the stop.
        halt();
        onPlaybackStopped();
    }

    /**
     * Plays the track after the current one in the playlist the playlist managers handed on (the
     * first when the current source is not in it); after the last track, stops.
     */
    void skip() {
        List<AudioItem> tracks = playlist != null ? playlist.tracks : Collections.<AudioItem>emptyList();
        // The last index whose path equals the source wins. Example: with tracks a, b, c, playing
        // b gives next 2 (c). Playing c gives 3, which stops. A source not in the list gives 0
        // (a). An empty or null playlist stops at once.
        int next = 0;
        for (int i = 0; i < tracks.size(); i++) {
            if (TextUtils.equals(tracks.get(i).path, source))
                next = i + 1;
        }
        if (next < tracks.size())
            startSource(tracks.get(next).path, tracks.get(next).title);
        else
            stop();
    }

    void rewind() {
        player.seekTo(0);
    }

    /** Plays the source in EXTRA_URL, titled EXTRA_TITLE (or the source itself). */
    void startUrl(Intent intent) {
        startSource(intent.getStringExtra(EXTRA_URL), intent.getStringExtra(EXTRA_TITLE));
    }

    void pauseIfPlaying() {
        if (playbackState == PlaybackState.Playing)
            pause(true);
    }

    void playIfPaused(Intent intent) {
        // Goes through startPlayback, so an intent naming another URL switches source rather than
        // resuming.
        if (playbackState == PlaybackState.Paused)
            startPlayback(intent);
    }

    void setState(PlaybackState state) {
        playbackState = state;
    }

    /** Shows the foreground notification with the given text, or replaces its text. */
    void updateNotification(String text) {
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentText(text)
                .build();
        // Same id on every call, so a repeat call replaces the shown notification rather than
        // adding a second one.
        startForeground(getServiceType(), notification);
    }

    String getTrackTitle() {
        return trackTitle;
    }

    void startPlayer() {
        // requestAudioFocus returns nothing, so the player starts whatever the focus outcome.
        requestAudioFocus();
        player.start();
    }

    AudioAttributes getAudioAttributes() {
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        halt();
        onPlaybackCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        halt();
        onPlaybackError();
        // Returning true marks the error as handled, so MediaPlayer doesn't also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffered percent, an int, is passed with the current source as a long.
        onProgressChanged(source, percent);
    }

    /** Resets the player to the source and prepares it; onPrepared follows. */
    private void startSource(String url, String title) {
        // A null or empty URL changes nothing; the current source and state remain.
        if (TextUtils.isEmpty(url))
            return;
        source = url;
        // Example: without EXTRA_TITLE, the URI itself becomes the title shown in the
        // notification.
        trackTitle = title != null ? title : url;
        // reset returns the player to idle, which setDataSource requires. Subclasses hear of the
        // new source before it is set.
        player.reset();
        onSourceChanged(url);
        try {
            player.setDataSource(this, Uri.parse(url));
        } catch (IOException e) {
            // A source that can't be opened ends like a playback error: halted, then
            // onPlaybackError.
            halt();
            onPlaybackError();
            return;
        }
        player.prepareAsync();
        // onPrepared isn't defined here, so each subclass decides what follows preparation.
        setState(PlaybackState.Preparing);
    }

    /** Leaves the player reset and the service stopped, without focus or foreground. */
    private void halt() {
        player.reset();
        setState(PlaybackState.Stopped);
        releaseAudioFocus();
        stopForeground(true);
    }

    /** Requests and abandons audio focus, and pauses playback when focus is lost. */
    class FocusManager implements AudioManager.OnAudioFocusChangeListener {
        private final AudioManager audioManager;

        FocusManager(AudioManager audioManager) {
            this.audioManager = audioManager;
        }

        /**
         * Request form from API 26 on. Returns true only when focus is granted at once, so a
         * delayed grant counts as false.
         */
        boolean requestFocus(AudioFocusRequest request) {
            return audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        /**
         * Older form keyed by stream type; it registers this manager for focus changes, with the
         * same rule for true.
         */
        boolean requestFocus(int streamType) {
            return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean abandonFocus(AudioFocusRequest request) {
            return audioManager.abandonAudioFocusRequest(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean abandonFocus() {
            return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        /** A gain (also a delayed one) holds focus; any loss pauses, a lasting one lets focus go. */
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Gaining focus only records it; playback is not resumed here.
                case AudioManager.AUDIOFOCUS_GAIN:
                    focusState = FocusState.FOCUSED;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Lasting loss: marked unfocused and paused, with the focus request kept.
                    focusState = FocusState.UNFOCUSED;
                    pause(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Transient losses, ducking included, also pause but leave focusState unchanged.
                // Other values are ignored.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    pause(false);
                    break;
            }
        }
    }
}

/*
 * A soundboard variant of AudioService that maps action strings in onStartCommand to inherited
 * playback methods and plays on the ring stream. onCreate registers a receiver that turns
 * "becoming noisy" broadcasts into a PAUSE command, and onDestroy unregisters it. Audio focus goes
 * through focusManager: on API 26+ it uses one lazily built AudioFocusRequest, and on older
 * releases it uses the stream form. focusState keeps repeated requests or releases from reaching
 * the manager.
 */
package com.telvenex.cintarasul;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

public class SoundboardService extends AudioService
{
    /**
     * Cached by getFocusRequest, so requesting and abandoning focus on API 26+ both use the same
     * request object.
     */
    protected AudioFocusRequest focusRequest = null;

    // Pauses playback when the audio output is about to become noisy (e.g. headphones unplugged)
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            {
                // Passed straight to onStartCommand instead of startService, so the pause runs
                // before onReceive returns; only the action string picks the branch there.
                Intent pauseIntent = new Intent("com.telvenex.cintarasul.soundboard.action.PAUSE", null, context,
                    AudioService.class);
                pauseIntent.putExtra("com.telvenex.cintarasul.extra.IGNORE_PAUSE_IF_STOPPED", true);
                SoundboardService.this.onStartCommand(pauseIntent, 0, 0);
            }
        }
    };

    // Restarts the current sound from the beginning if it is already playing
    @Override
    final void startPlayback(Intent intent)
    {
        // The seek only runs when the player reports it can seek, so a player that cannot seek is
        // left alone; the base startPlayback runs in every case.
        if (playbackState == PlaybackState.Playing && player != null
            && player.canPerform(MediaPlayerWrapper.Operation.SEEK_TO))
        {
            player.seekTo(0);
        }

        super.startPlayback(intent);
    }

    @Override
    final int getServiceType()
    {
        return 1;
    }

    @Override
    final int getStreamType()
    {
        return AudioManager.STREAM_RING;
    }

    @Override
    public final String getPlayAction()
    {
        // These action strings must stay the same as the ones compared in onStartCommand; if one
        // changes, the other must change too.
        return "com.telvenex.cintarasul.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction()
    {
        return "com.telvenex.cintarasul.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction()
    {
        return "com.telvenex.cintarasul.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction()
    {
        return "com.telvenex.cintarasul.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction()
    {
        return "com.telvenex.cintarasul.soundboard.action.REWIND";
    }

    @Override
    final AudioFocusRequest getFocusRequest()
    {
        // Delayed focus gain lets the system grant focus later through the listener, and
        // will-pause-when-ducked stops the system from ducking automatically.
        if (focusRequest == null)
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(getAudioAttributes())
                .setAcceptsDelayedFocusGain(true)
                .setWillPauseWhenDucked(true)
                .setOnAudioFocusChangeListener(focusManager).build();

        return focusRequest;
    }

    @Override
    final void requestAudioFocus()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // focusState becomes FOCUSED only when the request succeeds, so a failed request
            // leaves the state as it was and the next call tries again.
            if (focusState != FocusState.FOCUSED && focusManager != null
                && focusManager.requestFocus(getFocusRequest()))
            {
                focusState = FocusState.FOCUSED;
            }
        }
        else
        {
            if (focusState != FocusState.FOCUSED && focusManager != null
                && focusManager.requestFocus(AudioManager.STREAM_MUSIC))
            {
                focusState = FocusState.FOCUSED;
            }
        }
    }

    @Override
    final void releaseAudioFocus()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // After a failed abandon the state stays FOCUSED, so a later release can try again.
            if (focusState == FocusState.FOCUSED && focusManager != null
                && focusManager.abandonFocus(getFocusRequest()))
            {
                focusState = FocusState.UNFOCUSED;
            }
        }
        else
        {
            if (focusState == FocusState.FOCUSED && focusManager != null
                && focusManager.abandonFocus())
            {
                focusState = FocusState.UNFOCUSED;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new LocalBinder<SoundboardService>(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        try
        {
            // Registration and unregistration both use the application context; the ignored
            // exceptions keep onDestroy from crashing when registration had failed and the
            // receiver was never registered.
            getApplicationContext().registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }
        catch (Exception ex) { }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        try
        {
            getApplicationContext().unregisterReceiver(noisyReceiver);
        }
        catch (Exception ex) { }
    }

    @Override
    public void onPrepared(MediaPlayer unused)
    {
        // The state is set to Playing before the notification is updated and the player starts.
        setState(PlaybackState.Playing);
        // The notification shows the track title with the playing string in parentheses after it.
        updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent or an action not listed below does nothing.
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.telvenex.cintarasul.soundboard.action.PLAY".equals(action)) { startPlayback(intent); }
            else if ("com.telvenex.cintarasul.soundboard.action.PAUSE".equals(action))
                pause(true);
            else if ("com.telvenex.cintarasul.soundboard.action.SKIP".equals(action))
                skip();
            else if ("com.telvenex.cintarasul.soundboard.action.STOP".equals(action))
                stop();
            else if ("com.telvenex.cintarasul.soundboard.action.REWIND".equals(action))
                rewind();
            else if ("com.telvenex.cintarasul.soundboard.action.URL".equals(action))
                startUrl(intent);
            else if ("com.telvenex.cintarasul.soundboard.action.PAUSE_IF_PLAYING".equals(action))
                pauseIfPlaying();
            else if ("com.telvenex.cintarasul.soundboard.action.PLAY_IF_PAUSED".equals(action))
                playIfPaused(intent);
        }

        // If the system kills the service, it is not recreated until a new start command arrives.
        return Service.START_NOT_STICKY;
    }

    /**
     * These playback hooks are final and empty, so this service and any subclass do nothing on
     * these events.
     */
    @Override
    protected final void onSourceChanged(String source)
    {
    }

    @Override
    protected final void onProgressChanged(String source, long percent)
    {
    }

    @Override
    protected final void onPlaybackPaused()
    {
    }

    @Override
    protected final void onPlaybackStopped()
    {
    }

    @Override
    protected final void onPlaybackCompleted()
    {
    }

    @Override
    protected final void onPlaybackError()
    {
    }
}

/*
 * Wraps a MediaPlayer and mirrors its state in a State field, so start, pause and seekTo return
 * false rather than call the player in a state that forbids them. The field moves as this class
 * calls setDataSource, prepareAsync, start, pause and reset. It also moves when the player's
 * prepared, completion and error events arrive, and those events are then forwarded to the
 * AudioService. A caller goes reset, setDataSource, prepareAsync and then waits for onPrepared
 * before start can succeed.
 */
package com.telvenex.cintarasul;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.EnumSet;

/**
 * A MediaPlayer that keeps track of its own state and refuses the operations that state does not
 * allow (the valid states are those of MediaPlayer's documentation). It hands the player's events
 * on to the AudioService that owns it.
 */
class MediaPlayerWrapper implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, ERROR }

    /** The operations that are only valid in some states. */
    enum Operation {
        START(State.PREPARED, State.STARTED, State.PAUSED, State.COMPLETED),
        PAUSE(State.STARTED, State.PAUSED, State.COMPLETED),
        SEEK_TO(State.PREPARED, State.STARTED, State.PAUSED, State.COMPLETED);

        private final EnumSet<State> validStates;

        Operation(State first, State... rest) {
            // EnumSet.of with a required first state keeps every operation's set non-empty.
            validStates = EnumSet.of(first, rest);
        }
    }

    final MediaPlayer mediaPlayer = new MediaPlayer();
    private final AudioService service;
    /**
     * After onError only reset leads back out, because START, PAUSE and SEEK_TO all exclude ERROR.
     */
    private State state = State.IDLE;

    MediaPlayerWrapper(AudioService service) {
        this.service = service;
        // Audio attributes are applied once here, before any source is set.
        mediaPlayer.setAudioAttributes(service.getAudioAttributes());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // Buffering updates go straight to the service and leave state alone.
        mediaPlayer.setOnBufferingUpdateListener(service);
    }

    boolean canPerform(Operation operation) {
        return operation.validStates.contains(state);
    }

    /** Sets the source of an idle (just reset) player. */
    void setDataSource(Context context, Uri uri) throws IOException {
        mediaPlayer.setDataSource(context, uri);
        // The state moves only after setDataSource returns; if it throws, the state stays as it
        // was.
        state = State.INITIALIZED;
    }

    /** Prepares the player once its source is set; onPrepared follows. */
    void prepareAsync() {
        mediaPlayer.prepareAsync();
        state = State.PREPARING;
    }

    boolean start() {
        if (!canPerform(Operation.START))
            return false;
        mediaPlayer.start();
        state = State.STARTED;
        return true;
    }

    boolean pause() {
        if (!canPerform(Operation.PAUSE))
            return false;
        mediaPlayer.pause();
        state = State.PAUSED;
        return true;
    }

    boolean seekTo(int msec) {
        if (!canPerform(Operation.SEEK_TO))
            return false;
        mediaPlayer.seekTo(msec);
        // Seeking leaves the state unchanged, so a seek while PAUSED stays PAUSED.
        return true;
    }

    void reset() {
        mediaPlayer.reset();
        state = State.IDLE;
    }

    void release() {
        // release does not change state, so canPerform still answers from the last state.
        mediaPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = State.PREPARED;
        service.onPrepared(mp);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        state = State.COMPLETED;
        service.onCompletion(mp);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        state = State.ERROR;
        return service.onError(mp, what, extra);
    }
}

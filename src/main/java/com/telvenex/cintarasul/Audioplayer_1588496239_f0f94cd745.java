/*
 * Binds a PlayerActivity to the playlist kept by Audioplayer_1588496239_f0f94cd745_PlaylistManager
 * and turns the outcome of loading one AudioItem into a track info dialog or a toast. The four
 * playlist overrides only forward to that manager's static methods, so the activity itself holds
 * no playlist. Each load gets an InfoLoadListener bound to the item, and its onLoaded calls
 * handleLoadResult, which gives showLoadResult three handlers built for that same item. The two
 * handlers that open DIALOG_TRACK_INFO write the trackInfo fields, render them with
 * updateTrackInfo and raise trackInfoReady, while the error handler leaves those fields untouched.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496239_f0f94cd745_PlaylistManager's playlist.
 */
public class Audioplayer_1588496239_f0f94cd745 extends PlayerActivity {
    /**
     * Starts as null, and in this class only InfoLoadListener.onError writes it.
     */
    String loadErrorMessage;
    /**
     * Track details rendered by updateTrackInfo. They are null until a handler fills them, and
     * each success handler overwrites all six, so nothing of the previous item survives.
     */
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum,
            trackInfoGenre, trackInfoComment, trackInfoPath;
    /**
     * Set to true by both handlers that open DIALOG_TRACK_INFO; nothing in this class sets it back
     * to false.
     */
    boolean trackInfoReady;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496239_f0f94cd745_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496239_f0f94cd745_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496239_f0f94cd745_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496239_f0f94cd745_PlaylistManager.setCurrentPlaylist(playlist);
    }

    /**
     * A new listener per call keeps the item in the listener itself rather than in a field of the
     * activity, so two loads in flight cannot swap items.
     */
    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * Builds one handler of each kind for the same activity and item and passes them to
     * showLoadResult in the order track-info callback, untagged fallback, error toast.
     */
    static void handleLoadResult(Audioplayer_1588496239_f0f94cd745 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    /**
     * Called by both success handlers right after DIALOG_READING_INFO is removed and before any
     * track field is written.
     */
    static void cancelTrackInfoRequest(Audioplayer_1588496239_f0f94cd745 a) {
        a.endInfoRequest();
    }

    /**
     * Builds the info text from six infoLine results in a fixed order: title, artist, album,
     * genre, comment, path. For a null TrackInfo on an item titled Song at /m/a.mp3, it receives
     * Song, three empty strings, an empty comment and /m/a.mp3.
     */
    static void updateTrackInfo(Audioplayer_1588496239_f0f94cd745 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.trackInfoTitle)
                + a.infoLine(R.string.info_artist, a.trackInfoArtist)
                + a.infoLine(R.string.info_album, a.trackInfoAlbum)
                + a.infoLine(R.string.info_genre, a.trackInfoGenre)
                + a.infoLine(R.string.info_comment, a.trackInfoComment)
                + a.infoLine(R.string.info_path, a.trackInfoPath));
    }

    /**
     * Only forwards to refreshControls.
     */
    static void refreshTrackView(Audioplayer_1588496239_f0f94cd745 a) {
        a.refreshControls();
    }

    /**
     * Holds the activity and item for one load. onLoaded forwards to handleLoadResult, and onError
     * only records a message, so it neither closes DIALOG_READING_INFO nor shows a toast.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener
    {
        final Audioplayer_1588496239_f0f94cd745 owner;
        final AudioItem                item;

        InfoLoadListener(final Audioplayer_1588496239_f0f94cd745 owner, final AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void onError(final String message, final int code) {
            // Only codes -3 and -1 store the message. Any other code is ignored here.
            if (code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE) {
                this.owner.loadErrorMessage = message;
            }
        }

        @Override
        public final void onLoaded(final LoadResult loadResult) {
            // Passes the result on together with the item it was requested for.
            Audioplayer_1588496239_f0f94cd745.handleLoadResult(this.owner, this.item, loadResult);
        }
    }

    /**
     * Success handler whose TrackInfo may be null. The title always comes from the AudioItem,
     * never from the TrackInfo, and the comment is always cleared.
     */
    static final class InfoCallback implements TrackInfoCallback
    {
        final Audioplayer_1588496239_f0f94cd745 owner;
        final AudioItem                item;

        InfoCallback(final Audioplayer_1588496239_f0f94cd745 owner, final AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(final TrackInfo trackInfo) {
            // Dialog 3 is removed before dialog 2 is shown at the end.
            this.owner.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496239_f0f94cd745.cancelTrackInfoRequest(this.owner);
            this.owner.trackInfoTitle = this.item.title;
            if (trackInfo != null) {
                this.owner.trackInfoArtist = trackInfo.artist;
                this.owner.trackInfoAlbum = trackInfo.album;
                this.owner.trackInfoGenre = trackInfo.genre;
            }
            else {
                // A null result leaves these fields empty rather than null, so only the title and path
                // carry data.
                this.owner.trackInfoArtist = "";
                this.owner.trackInfoAlbum = "";
                this.owner.trackInfoGenre = "";
            }
            this.owner.trackInfoComment = "";
            this.owner.trackInfoPath = this.item.path;
            // Placed after the last field assignment, because updateTrackInfo reads the fields at
            // the moment it runs; moving it up would render values left over from the previous
            // item.
            Audioplayer_1588496239_f0f94cd745.updateTrackInfo(this.owner);
            // Set before dialog 2 is shown, so the dialog finds the fields already filled.
            this.owner.trackInfoReady = true;
            Audioplayer_1588496239_f0f94cd745.refreshTrackView(this.owner);
            this.owner.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Fallback handler that builds the info from the AudioItem alone and reads no TrackInfo. It
     * holds the same activity and item as the InfoCallback made in the same handleLoadResult call.
     */
    static final class UntaggedTrackRunnable implements Runnable
    {
        final Audioplayer_1588496239_f0f94cd745 owner;
        final AudioItem                item;

        UntaggedTrackRunnable(final Audioplayer_1588496239_f0f94cd745 owner, final AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void run() {
            // Fallback path: dialog 2 still opens, showing only the item's title and path, with every
            // other field empty.
            this.owner.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496239_f0f94cd745.cancelTrackInfoRequest(this.owner);
            Audioplayer_1588496239_f0f94cd745.refreshTrackView(this.owner);
            this.owner.trackInfoTitle = this.item.title;
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoGenre = "";
            this.owner.trackInfoComment = "";
            this.owner.trackInfoPath = this.item.path;
            Audioplayer_1588496239_f0f94cd745.updateTrackInfo(this.owner);
            // Set here after refreshTrackView, unlike the callback path, which sets it before.
            this.owner.trackInfoReady = true;
            this.owner.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Error handler: it writes no track field and leaves trackInfoReady as it was, so the previous
     * item's details stay in place.
     */
    static final class ErrorToastRunnable implements Runnable
    {
        final Audioplayer_1588496239_f0f94cd745 owner;

        ErrorToastRunnable(final Audioplayer_1588496239_f0f94cd745 owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            // All three handlers start by removing the reading dialog, so it is gone on every
            // outcome that showLoadResult reports.
            this.owner.removeDialog(DIALOG_READING_INFO);
            // Dialog 2 is not opened on this path.
            Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Ties the shared player screen to one playlist manager, whose static methods hold the prefix, the
 * load intent and the current playlist. Starting a load creates an InfoLoadListener for the item.
 * A finished load goes through handleLoadResult to showLoadResult with three handlers:
 * InfoCallback when track info arrives, UntaggedTrackRunnable to show only the item's own title
 * and location, and ErrorToastRunnable on failure. Both info paths end the request, fill the six
 * info fields, rebuild the info text, set trackInfoLoaded and open the track info dialog. The
 * error path only closes the reading dialog and shows a toast.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496250_a16e0798d1_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_a16e0798d1 extends PlayerActivity {
    String loadErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoLocation;
    /**
     * Set true by both info paths after the text is rebuilt. ErrorToastRunnable leaves it as it
     * was.
     */
    boolean trackInfoLoaded;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_a16e0798d1_PlaylistManager.getKeyPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_a16e0798d1_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_a16e0798d1_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_a16e0798d1_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * Fresh handlers are built for each result, so each one fills the fields from the item this
     * particular load was started for.
     */
    static void handleLoadResult(Audioplayer_1588496250_a16e0798d1 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    /**
     * Static wrappers that take the activity explicitly; the nested handler classes call them
     * instead of the instance methods.
     */
    static void cancelTrackInfoRequest(Audioplayer_1588496250_a16e0798d1 a) {
        a.endInfoRequest();
    }

    /**
     * Joins one infoLine per field in the order title, artist, album, year, comment, location. It
     * reads the fields as they are, so every caller assigns all six before calling it.
     */
    static void updateTrackInfo(Audioplayer_1588496250_a16e0798d1 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_year, a.infoYear)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_location, a.infoLocation));
    }

    static void refreshTrackView(Audioplayer_1588496250_a16e0798d1 a) {
        a.refreshControls();
    }

    /**
     * Load callback for one item. A successful result is handed to the owner along with the item.
     */
    static final class InfoLoadListener
            implements MediaSource.LoadListener {
        final Audioplayer_1588496250_a16e0798d1 owner;
        final AudioItem item;

        InfoLoadListener(Audioplayer_1588496250_a16e0798d1 owner, AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void onLoaded(LoadResult result) {
            // Every result is forwarded without a check; which of the three handlers runs is left
            // to showLoadResult.
            Audioplayer_1588496250_a16e0798d1.handleLoadResult(owner, item, result);
        }

        @Override
        public final void onError(String message, int code) {
            // Only codes -3 and -1 keep the message on the owner. Every other code is ignored.
            switch (code) {
                case -3:
                case -1:
                    // Case -3 falls through to -1, so both store the message. A later matching
                    // error overwrites an earlier one, and the return keeps any other code from
                    // changing it.
                    owner.loadErrorMessage = message;
                    return;
            }
        }
    }

    /**
     * Bound at construction to one activity and one item. Both fields are final, so an instance
     * only ever fills fields for that item.
     */
    static final class InfoCallback
            implements TrackInfoCallback {
        final Audioplayer_1588496250_a16e0798d1 owner;
        final AudioItem item;

        InfoCallback(Audioplayer_1588496250_a16e0798d1 owner, AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        /**
         * Fills the info fields from the track info, or leaves them blank when it is null. The comment
         * is always cleared, and dialog 3 is replaced by dialog 2.
         */
        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
            // The reading dialog is closed and the request ended before any field changes, so the
            // reading state does not outlast the result.
            owner.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496250_a16e0798d1.cancelTrackInfoRequest(owner);
            // The title always comes from the item, never from trackInfo.
            owner.infoTitle = item.title;
            if (trackInfo != null) {
                owner.infoArtist = trackInfo.artist;
                owner.infoAlbum = trackInfo.album;
                owner.infoYear = trackInfo.year;
            }
            else {
                owner.infoArtist = "";
                owner.infoAlbum = "";
                owner.infoYear = "";
            }
            owner.infoComment = "";
            // The location also comes from the item, whether or not trackInfo is null.
            owner.infoLocation = item.location;
            Audioplayer_1588496250_a16e0798d1.updateTrackInfo(owner);
            // Here the flag is set after updateTrackInfo and before refreshTrackView;
            // UntaggedTrackRunnable refreshes before filling the fields. Both open the dialog
            // last.
            owner.trackInfoLoaded = true;
            Audioplayer_1588496250_a16e0798d1.refreshTrackView(owner);
            owner.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Runs when the result is shown without tags. It leaves the same field values as InfoCallback
     * with a null trackInfo: the title and location from the item, and the rest empty.
     */
    static final class UntaggedTrackRunnable
            implements Runnable {
        final Audioplayer_1588496250_a16e0798d1 owner;
        final AudioItem item;

        UntaggedTrackRunnable(Audioplayer_1588496250_a16e0798d1 owner, AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void run() {
            owner.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496250_a16e0798d1.cancelTrackInfoRequest(owner);
            // This path calls refreshTrackView while the fields still hold the previous track's
            // values.
            Audioplayer_1588496250_a16e0798d1.refreshTrackView(owner);
            owner.infoTitle = item.title;
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
            owner.infoComment = "";
            owner.infoLocation = item.location;
            Audioplayer_1588496250_a16e0798d1.updateTrackInfo(owner);
            owner.trackInfoLoaded = true;
            owner.showDialog(DIALOG_TRACK_INFO);
        }
    }

    static final class ErrorToastRunnable
            implements Runnable {
        final Audioplayer_1588496250_a16e0798d1 owner;

        ErrorToastRunnable(Audioplayer_1588496250_a16e0798d1 owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            // Unlike the other two handlers, this one does not call cancelTrackInfoRequest and
            // does not change any info field or trackInfoLoaded.
            owner.removeDialog(DIALOG_READING_INFO);
            // Dialog 3 is removed first so it does not stay on screen.
            Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                    .show();
        }
    }
}

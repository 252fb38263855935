/*
 * Binds the shared player screen to one playlist manager, which keeps the prefix, the load intent
 * and the current playlist in static methods. A per-item InfoLoadListener forwards each finished
 * load to handleLoadResult. That method gives showLoadResult three fresh handlers: InfoCallback
 * for received track info, UntaggedTrackRunnable for a result shown from the item alone, and
 * ErrorToastRunnable for failure. The two info handlers fill the six info fields, rebuild the text
 * with updateTrackInfo, set trackInfoReady and open the track info dialog. The error handler only
 * closes the reading dialog and shows a toast.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496250_a4ff318f49_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_a4ff318f49 extends PlayerActivity {
    /**
     * Written only by InfoLoadListener.onError, and a later matching error replaces the earlier
     * message.
     */
    String lastErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoYear, infoGenre, infoLocation;
    /**
     * Becomes true on either info path. The error path never sets it and never resets it.
     */
    boolean trackInfoReady;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_a4ff318f49_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_a4ff318f49_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_a4ff318f49_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_a4ff318f49_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * Each call builds new handlers bound to this activity, and the two info handlers also hold
     * the item the load was for.
     */
    static void handleLoadResult(Audioplayer_1588496250_a4ff318f49 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    /**
     * Static wrapper with the activity passed in, used by the nested handlers to end the pending
     * info request.
     */
    static void cancelTrackInfoRequest(Audioplayer_1588496250_a4ff318f49 a) {
        a.endInfoRequest();
    }

    /**
     * One infoLine per field, in the order title, artist, album, year, genre, location. Callers
     * set every field first, because any field left unset still shows the previous track's value.
     */
    static void updateTrackInfo(Audioplayer_1588496250_a4ff318f49 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_year, a.infoYear)
                + a.infoLine(R.string.info_genre, a.infoGenre)
                + a.infoLine(R.string.info_location, a.infoLocation));
    }

    /**
     * Static wrapper the handlers use to refresh the controls.
     */
    static void refreshTrackView(Audioplayer_1588496250_a4ff318f49 a) {
        a.refreshControls();
    }

    /**
     * Track-load listener bound to one item. The result is passed back to the owner together with that
     * item.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener {
        final Audioplayer_1588496250_a4ff318f49 owner;
        final AudioItem item;

        InfoLoadListener(final Audioplayer_1588496250_a4ff318f49 owner, final AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void onLoaded(final LoadResult loadResult) {
            // No filtering here; every result goes on, and showLoadResult picks the handler.
            Audioplayer_1588496250_a4ff318f49.handleLoadResult(owner, item, loadResult);
        }

        @Override
        public final void onError(final String message, final int errorCode) {
            // Only these error codes keep their message
            if (errorCode == MediaSource.ERROR_NO_SOURCE || errorCode == MediaSource.ERROR_UNREADABLE)
                owner.lastErrorMessage = message;
        }
    }

    /**
     * Fills the owner's info fields for the item, replaces dialog 3 with dialog 2, and marks the info
     * ready.
     */
    static final class InfoCallback implements TrackInfoCallback {
        final Audioplayer_1588496250_a4ff318f49 owner;
        final AudioItem item;

        InfoCallback(final Audioplayer_1588496250_a4ff318f49 owner, final AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(final TrackInfo trackInfo) {
            // Closing the reading dialog and ending the request happen before the fields are
            // touched.
            owner.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496250_a4ff318f49.cancelTrackInfoRequest(owner);
            // The title always comes from the item, even when trackInfo carries data.
            owner.infoTitle = item.title;

            // A null trackInfo still shows the dialog, with artist, album and year empty. Genre is
            // always empty.
            if (trackInfo != null) {
                owner.infoArtist = trackInfo.artist;
                owner.infoAlbum = trackInfo.album;
                owner.infoYear = trackInfo.year;
            } else {
                owner.infoArtist = "";
                owner.infoAlbum = "";
                owner.infoYear = "";
            }

            owner.infoGenre = "";
            // The location also comes from the item, whatever trackInfo holds.
            owner.infoLocation = item.location;
            Audioplayer_1588496250_a4ff318f49.updateTrackInfo(owner);
            owner.trackInfoReady = true;
            // Runs after the fields and the flag are set. UntaggedTrackRunnable calls it before
            // the fields, while they still hold old values.
            Audioplayer_1588496250_a4ff318f49.refreshTrackView(owner);
            owner.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Fallback that shows dialog 2 with only the item's title and location; every other info field is
     * set empty.
     */
    static final class UntaggedTrackRunnable implements Runnable {
        final Audioplayer_1588496250_a4ff318f49 owner;
        final AudioItem item;

        UntaggedTrackRunnable(final Audioplayer_1588496250_a4ff318f49 owner, final AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void run() {
            owner.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496250_a4ff318f49.cancelTrackInfoRequest(owner);
            // Called before the fields are reset, so the refresh sees the previous track's values.
            Audioplayer_1588496250_a4ff318f49.refreshTrackView(owner);
            owner.infoTitle = item.title;
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
            owner.infoGenre = "";
            owner.infoLocation = item.location;
            Audioplayer_1588496250_a4ff318f49.updateTrackInfo(owner);
            // Set only after every info field has been filled.
            owner.trackInfoReady = true;
            owner.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Closes dialog 3 and shows a toast instead of the info dialog.
     */
    static final class ErrorToastRunnable implements Runnable {
        final Audioplayer_1588496250_a4ff318f49 owner;

        ErrorToastRunnable(final Audioplayer_1588496250_a4ff318f49 owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            // Does not call cancelTrackInfoRequest, and leaves the info fields and trackInfoReady
            // unchanged.
            owner.removeDialog(DIALOG_READING_INFO);
            Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}

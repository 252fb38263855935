/*
 * Player activity whose playlist hooks use the static state of
 * Audioplayer_1588496239_090a3dc907_PlaylistManager: newLoadIntent builds its load requests and
 * that class's loadedPlaylist is its current playlist. For each AudioItem, load completion runs
 * from InfoLoadListener to handleLoadResult to showLoadResult, which is given a tag callback, a
 * no-tag runnable and an error runnable. Both success handlers write the six track fields, build
 * the text with updateTrackInfo, set trackInfoLoaded and open DIALOG_TRACK_INFO. The error handler
 * only closes DIALOG_READING_INFO and shows a toast.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496239_090a3dc907_PlaylistManager's playlist.
 */
public class Audioplayer_1588496239_090a3dc907 extends PlayerActivity {
    /**
     * Keeps the last message from a no-source or unreadable error until a later one of those codes
     * overwrites it.
     */
    String loadErrorMessage;
    /**
     * Every success handler rewrites all six of these before updateTrackInfo runs.
     */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackUrl, trackDescription;
    /**
     * Only ever set to true here, by both success handlers.
     */
    boolean trackInfoLoaded;

    @Override
    String playlistPrefix() {
        // The returned prefix begins every ACTION_ and BROADCAST_ name in the manager, but none of
        // its EXTRA_ keys, which use a shorter namespace.
        return Audioplayer_1588496239_090a3dc907_PlaylistManager.getNamePrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        // newLoadIntent puts a max age of 0, so loads started from this screen accept a saved file
        // of any age.
        return Audioplayer_1588496239_090a3dc907_PlaylistManager.newLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // Returns the manager's static field. It is null until a load or expansion succeeds or
        // setCurrentPlaylist assigns it.
        return Audioplayer_1588496239_090a3dc907_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        // Writes the static field directly without going through the service. A later successful
        // load or expansion replaces it.
        Audioplayer_1588496239_090a3dc907_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * Wraps the three outcomes for one item. Which handler runs is decided by showLoadResult.
     */
    static void handleLoadResult(Audioplayer_1588496239_090a3dc907 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496239_090a3dc907 a) {
        a.endInfoRequest();
    }

    /**
     * Fixed order: title, artist, album, genre, url, description. The text is set once, so every
     * field must be filled first.
     */
    static void updateTrackInfo(Audioplayer_1588496239_090a3dc907 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.trackTitle)
                + a.infoLine(R.string.info_artist, a.trackArtist)
                + a.infoLine(R.string.info_album, a.trackAlbum)
                + a.infoLine(R.string.info_genre, a.trackGenre)
                + a.infoLine(R.string.info_url, a.trackUrl)
                + a.infoLine(R.string.info_description, a.trackDescription));
    }

    static void refreshTrackView(Audioplayer_1588496239_090a3dc907 a) {
        a.refreshControls();
    }

    /**
     * Load listener for one audio item. Codes -3 and -1 store the message in loadErrorMessage; all other
     * codes are ignored.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener {
        final Audioplayer_1588496239_090a3dc907 activity;
        final AudioItem item;

        InfoLoadListener(Audioplayer_1588496239_090a3dc907 activity, AudioItem audioItem) {
            this.activity = activity;
            this.item = audioItem;
        }

        @Override
        public final void onError(String message, int code) {
            if (code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE) {
                this.activity.loadErrorMessage = message;
            }
        }

        @Override
        public final void onLoaded(LoadResult loadResult) {
            // Forwards the item stored at construction, so the handlers fill the fields from the
            // item that was loaded.
            Audioplayer_1588496239_090a3dc907.handleLoadResult(this.activity, this.item, loadResult);
        }
    }

    static final class InfoCallback implements TrackInfoCallback {
        final Audioplayer_1588496239_090a3dc907 activity;
        final AudioItem item;

        InfoCallback(Audioplayer_1588496239_090a3dc907 activity, AudioItem audioItem) {
            this.activity = activity;
            this.item = audioItem;
        }

        /**
         * A null trackInfo leaves title, artist and album empty. Genre is always cleared, and the
         * description always comes from the audio item.
         */
        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
            this.activity.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496239_090a3dc907.cancelTrackInfoRequest(this.activity);
            // The URL is taken from the item whether or not trackInfo is null. Unlike the other
            // player screen, the title comes from trackInfo here.
            this.activity.trackUrl = this.item.url;
            if (trackInfo != null) {
                this.activity.trackTitle = trackInfo.title;
                this.activity.trackArtist = trackInfo.artist;
                this.activity.trackAlbum = trackInfo.album;
            } else {
                this.activity.trackTitle = "";
                this.activity.trackArtist = "";
                this.activity.trackAlbum = "";
            }
            this.activity.trackGenre = "";
            this.activity.trackDescription = this.item.description;
            // Runs only after all six fields are assigned, so the rendered text matches this item.
            Audioplayer_1588496239_090a3dc907.updateTrackInfo(this.activity);
            // Set after the fields are filled and before refreshTrackView and showDialog(2) run.
            this.activity.trackInfoLoaded = true;
            Audioplayer_1588496239_090a3dc907.refreshTrackView(this.activity);
            this.activity.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Used when no track info arrives. It fills the same fields as the callback path, with title,
     * artist, album and genre empty and the description from the audio item.
     */
    static final class UntaggedTrackRunnable implements Runnable {
        final Audioplayer_1588496239_090a3dc907 activity;
        final AudioItem item;

        UntaggedTrackRunnable(Audioplayer_1588496239_090a3dc907 activity, AudioItem audioItem) {
            this.activity = activity;
            this.item = audioItem;
        }

        @Override
        public final void run() {
            this.activity.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496239_090a3dc907.cancelTrackInfoRequest(this.activity);
            // Here the controls refresh before any field is written. InfoCallback refreshes only
            // after trackInfoLoaded is set.
            Audioplayer_1588496239_090a3dc907.refreshTrackView(this.activity);
            this.activity.trackUrl = this.item.url;
            this.activity.trackTitle = "";
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
            this.activity.trackDescription = this.item.description;
            // The text is rebuilt from blank tag fields, so nothing from the previous item
            // survives.
            Audioplayer_1588496239_090a3dc907.updateTrackInfo(this.activity);
            this.activity.trackInfoLoaded = true;
            this.activity.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Only removes dialog 3 and shows a long toast. No track fields or flags change.
     */
    static final class ErrorToastRunnable implements Runnable {
        final Audioplayer_1588496239_090a3dc907 activity;

        ErrorToastRunnable(Audioplayer_1588496239_090a3dc907 activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            this.activity.removeDialog(DIALOG_READING_INFO);
            // The toast uses the activity as its context. The previous track's fields stay in
            // place.
            Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}

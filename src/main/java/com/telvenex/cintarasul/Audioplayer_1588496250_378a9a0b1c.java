/*
 * Ties a PlayerActivity to the playlist managed by
 * Audioplayer_1588496250_378a9a0b1c_PlaylistManager, through its static getPackagePrefix,
 * getCurrentPlaylist and setCurrentPlaylist, and displays the details of a loaded AudioItem. Every
 * load gets an InfoLoadListener holding its item. Its onLoaded calls handleLoadResult, which
 * passes showLoadResult a TrackInfoCallback and two Runnables bound to that item. The callback and
 * the untagged runnable overwrite the six track fields, render them through updateTrackInfo, set
 * showTrackInfo and open DIALOG_TRACK_INFO. The error runnable only removes DIALOG_READING_INFO
 * and shows a toast.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496250_378a9a0b1c_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_378a9a0b1c extends PlayerActivity {
    /**
     * Null until InfoLoadListener.onError stores a message; nothing else in this class writes it.
     */
    String loadMessage;
    /**
     * Rendered by updateTrackInfo. Both success handlers assign all six, taking title and path
     * from the AudioItem and artist, album and genre from the TrackInfo when one is present.
     */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath;
    /**
     * Set to true by both success handlers; nothing in this class resets it.
     */
    boolean showTrackInfo;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_378a9a0b1c_PlaylistManager.getPackagePrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_378a9a0b1c_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_378a9a0b1c_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_378a9a0b1c_PlaylistManager.setCurrentPlaylist(playlist);
    }

    /**
     * A new listener per load carries its own item, so the result is matched to the item it was
     * started for rather than to a shared field.
     */
    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * All three handlers share the same activity and item.
     */
    static void handleLoadResult(Audioplayer_1588496250_378a9a0b1c a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    /**
     * Called by both success handlers immediately after DIALOG_READING_INFO is removed.
     */
    static void cancelTrackInfoRequest(Audioplayer_1588496250_378a9a0b1c a) {
        a.endInfoRequest();
    }

    /**
     * Six infoLine results in the order title, artist, album, genre, comment, path. For an
     * untagged item titled Song at /m/a.mp3, it receives Song, four empty strings and /m/a.mp3.
     */
    static void updateTrackInfo(Audioplayer_1588496250_378a9a0b1c a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.trackTitle)
                + a.infoLine(R.string.info_artist, a.trackArtist)
                + a.infoLine(R.string.info_album, a.trackAlbum)
                + a.infoLine(R.string.info_genre, a.trackGenre)
                + a.infoLine(R.string.info_comment, a.trackComment)
                + a.infoLine(R.string.info_path, a.trackPath));
    }

    /**
     * Only forwards to refreshControls.
     */
    static void refreshTrackView(Audioplayer_1588496250_378a9a0b1c a) {
        a.refreshControls();
    }

    /**
     * Passes load results for one captured AudioItem back to the activity and keeps selected messages
     * in loadMessage.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener {

        final Audioplayer_1588496250_378a9a0b1c activity;
        final AudioItem item;

        InfoLoadListener(Audioplayer_1588496250_378a9a0b1c player, AudioItem audioitem) {
            activity = player;
            item = audioitem;
        }

        @Override
        public final void onLoaded(LoadResult loadresult) {
            Audioplayer_1588496250_378a9a0b1c.handleLoadResult(activity, item, loadresult);
        }

        // Keeps the message of the -3 and -1 codes
        @Override
        public final void onError(String message, int code) {
            // Messages with any other code are dropped.
            if(code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE)
                activity.loadMessage = message;
        }
    }

    /**
     * Success handler; the TrackInfo it receives may be null.
     */
    static final class InfoCallback implements TrackInfoCallback {

        final Audioplayer_1588496250_378a9a0b1c activity;
        final AudioItem item;

        InfoCallback(Audioplayer_1588496250_378a9a0b1c player, AudioItem audioitem) {
            activity = player;
            item = audioitem;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackinfo) {
            // Dialog 3 is removed before dialog 2 is shown. removeDialog also discards it, so it is
            // rebuilt the next time it is shown.
            activity.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496250_378a9a0b1c.cancelTrackInfoRequest(activity);
            // The title always comes from the item, never from the TrackInfo.
            activity.trackTitle = item.title;
            if(trackinfo != null) {
                activity.trackArtist = trackinfo.artist;
                activity.trackAlbum = trackinfo.album;
                activity.trackGenre = trackinfo.genre;
            } else {
                // Without track info the fields are blanked, so no values from an earlier track
                // remain.
                activity.trackGenre = "";
                activity.trackAlbum = "";
                activity.trackArtist = "";
            }
            activity.trackComment = "";
            activity.trackPath = item.path;
            // Must follow the last field assignment, because updateTrackInfo reads the fields when
            // it is called.
            Audioplayer_1588496250_378a9a0b1c.updateTrackInfo(activity);
            activity.showTrackInfo = true;
            Audioplayer_1588496250_378a9a0b1c.refreshTrackView(activity);
            // Shown last, after every track field is set.
            activity.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Fallback that reads no TrackInfo. The text it renders equals InfoCallback's null case.
     */
    static final class UntaggedTrackRunnable implements Runnable {

        final Audioplayer_1588496250_378a9a0b1c activity;
        final AudioItem item;

        UntaggedTrackRunnable(Audioplayer_1588496250_378a9a0b1c player, AudioItem audioitem) {
            activity = player;
            item = audioitem;
        }

        @Override
        public final void run() {
            // Keeps only the title and path and blanks the other track fields. Unlike the
            // TrackInfoCallback, this runs refreshTrackView before the fields are set.
            activity.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496250_378a9a0b1c.cancelTrackInfoRequest(activity);
            Audioplayer_1588496250_378a9a0b1c.refreshTrackView(activity);
            activity.trackTitle = item.title;
            activity.trackComment = "";
            activity.trackGenre = "";
            activity.trackAlbum = "";
            activity.trackArtist = "";
            activity.trackPath = item.path;
            Audioplayer_1588496250_378a9a0b1c.updateTrackInfo(activity);
            activity.showTrackInfo = true;
            activity.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Holds only the activity, since the error path needs no item.
     */
    static final class ErrorToastRunnable implements Runnable {

        final Audioplayer_1588496250_378a9a0b1c activity;

        ErrorToastRunnable(Audioplayer_1588496250_378a9a0b1c player) {
            activity = player;
        }

        @Override
        public final void run() {
            // Closes dialog 3 and shows a long toast. No track fields are changed and dialog 2 is not
            // shown.
            activity.removeDialog(DIALOG_READING_INFO);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}

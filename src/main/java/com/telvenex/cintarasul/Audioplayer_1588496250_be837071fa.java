/*
 * Attaches the shared player screen to one playlist manager, which provides the prefix, the load
 * intent through newLoadIntent, and the current playlist. Each load gets an InfoLoadListener tied
 * to its item, and a finished load goes to handleLoadResult. That method passes showLoadResult
 * three handlers: InfoCallback for returned metadata, UntaggedTrackRunnable to show the item's own
 * title and description, and ErrorToastRunnable for failure. The two info handlers fill six
 * fields, including genre and description, rebuild the text, set trackInfoShown and open the track
 * info dialog. The error handler only closes the reading dialog and shows a toast.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496250_be837071fa_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_be837071fa extends PlayerActivity {
    /**
     * Written only by InfoLoadListener.onError for the two listed codes, and the latest such
     * message replaces the previous one.
     */
    String errorMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
    /**
     * Set true by both info handlers and never reset in this class.
     */
    boolean trackInfoShown;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_be837071fa_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_be837071fa_PlaylistManager.newLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_be837071fa_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_be837071fa_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * Builds new handlers on each call, so none of them can carry the item of an earlier load.
     */
    static void handleLoadResult(Audioplayer_1588496250_be837071fa a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    /**
     * Static wrappers with the activity passed explicitly; the nested handlers call these.
     */
    static void cancelTrackInfoRequest(Audioplayer_1588496250_be837071fa a) {
        a.endInfoRequest();
    }

    /**
     * Produces one infoLine per field in the order title, artist, album, genre, comment,
     * description. The fields are read as they stand, so the callers set all six before calling.
     */
    static void updateTrackInfo(Audioplayer_1588496250_be837071fa a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_genre, a.infoGenre)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_description, a.infoDescription));
    }

    static void refreshTrackView(Audioplayer_1588496250_be837071fa a) {
        a.refreshControls();
    }

    /**
     * Binds one activity and audio item; loaded results are forwarded to the activity's
     * handleLoadResult.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener
    {
        final Audioplayer_1588496250_be837071fa activity;
        final AudioItem audioItem;

        InfoLoadListener(Audioplayer_1588496250_be837071fa activity, AudioItem audioItem)
        {
            // The explicit super() only calls the Object constructor, exactly as the implicit call
            // would.
            super();
            this.activity = activity;
            this.audioItem = audioItem;
        }

        @Override
        public final void onLoaded(LoadResult loadResult)
        {
            // Every result is forwarded unchecked; choosing the handler is left to showLoadResult.
            Audioplayer_1588496250_be837071fa.handleLoadResult(activity, audioItem, loadResult);
        }

        @Override
        public final void onError(String message, int errorCode)
        {
            // Only codes -3 and -1 keep the message on the activity; any other error is dropped
            // silently.
            if (errorCode == MediaSource.ERROR_NO_SOURCE || errorCode == MediaSource.ERROR_UNREADABLE)
            {
                activity.errorMessage = message;
            }
        }
    }

    /**
     * Fills the activity's info fields from the audio item and the returned metadata, then shows
     * dialog 2.
     */
    static final class InfoCallback implements TrackInfoCallback
    {
        final Audioplayer_1588496250_be837071fa activity;
        final AudioItem audioItem;

        InfoCallback(Audioplayer_1588496250_be837071fa activity, AudioItem audioItem)
        {
            super();
            this.activity = activity;
            this.audioItem = audioItem;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo)
        {
            // Dialog 3 is removed and the request cancelled before the fields are filled.
            activity.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496250_be837071fa.cancelTrackInfoRequest(activity);
            // The title always comes from the item, not from trackInfo.
            activity.infoTitle = audioItem.title;
            if (null != trackInfo)
            {
                activity.infoArtist = trackInfo.artist;
                activity.infoAlbum = trackInfo.album;
                activity.infoGenre = trackInfo.genre;
            }
            else
            {
                // A null trackInfo leaves blank strings rather than nulls, so the dialog still shows
                // title and description.
                activity.infoAlbum = "";
                activity.infoArtist = "";
                activity.infoGenre = "";
            }
            // The comment is blank on every path, and the description comes from the item rather
            // than the metadata.
            activity.infoComment = "";
            activity.infoDescription = audioItem.description;
            Audioplayer_1588496250_be837071fa.updateTrackInfo(activity);
            // The flag is set and the view refreshed only after updateTrackInfo, and the dialog
            // opens last.
            activity.trackInfoShown = true;
            Audioplayer_1588496250_be837071fa.refreshTrackView(activity);
            activity.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Shows dialog 2 with only the item's title and description; artist, album, genre and comment are
     * set blank.
     */
    static final class UntaggedTrackRunnable implements Runnable
    {
        final Audioplayer_1588496250_be837071fa activity;
        final AudioItem audioItem;

        UntaggedTrackRunnable(Audioplayer_1588496250_be837071fa activity, AudioItem audioItem)
        {
            super();
            this.activity = activity;
            this.audioItem = audioItem;
        }

        @Override
        public final void run()
        {
            activity.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496250_be837071fa.cancelTrackInfoRequest(activity);
            // Runs here before the fields are set, unlike the callback path, which fills the fields
            // first.
            Audioplayer_1588496250_be837071fa.refreshTrackView(activity);
            activity.infoTitle = audioItem.title;
            activity.infoAlbum = "";
            activity.infoArtist = "";
            activity.infoGenre = "";
            activity.infoComment = "";
            activity.infoDescription = audioItem.description;
            // Runs after every field has been reset, so the text holds no values from an earlier
            // track.
            Audioplayer_1588496250_be837071fa.updateTrackInfo(activity);
            activity.trackInfoShown = true;
            activity.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
     */
    static final class ErrorToastRunnable implements Runnable
    {
        final Audioplayer_1588496250_be837071fa activity;

        ErrorToastRunnable(Audioplayer_1588496250_be837071fa activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public final void run()
        {
            // Does not call cancelTrackInfoRequest, and leaves the info fields and trackInfoShown
            // unchanged.
            activity.removeDialog(DIALOG_READING_INFO);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Backs a PlayerActivity with the playlist held by
 * Audioplayer_1588496250_37129f5bef_PlaylistManager, reached through its static getPrefix,
 * getLoadedPlaylist and setLoadedPlaylist, and shows what is known about a loaded AudioItem. Each
 * load is observed by an InfoLoadListener tied to that item. Its onLoaded goes to
 * handleLoadResult, which gives showLoadResult a TrackInfoCallback and two Runnables for the same
 * item. The callback and the untagged runnable overwrite the six track fields, render them with
 * updateTrackInfo, set trackInfoReady and open DIALOG_TRACK_INFO, while the error runnable changes
 * no field.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496250_37129f5bef_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_37129f5bef extends PlayerActivity {
    /**
     * Starts as null; InfoLoadListener.onError is the only writer in this class.
     */
    String loadErrorMessage;
    /**
     * Read by updateTrackInfo. Title and path always come from the AudioItem, artist, album and
     * year come from the TrackInfo if one is given, and the comment is empty after either success
     * handler.
     */
    String trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackPath;
    /**
     * Raised by both success handlers; this class never lowers it.
     */
    boolean trackInfoReady;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_37129f5bef_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_37129f5bef_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_37129f5bef_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_37129f5bef_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * Creates the three handlers with the same activity and item, so whichever one runs writes the
     * details of the item that was loaded.
     */
    static void handleLoadResult(Audioplayer_1588496250_37129f5bef a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    /**
     * Called by the success handlers right after DIALOG_READING_INFO is removed and before the
     * fields change.
     */
    static void cancelTrackInfoRequest(Audioplayer_1588496250_37129f5bef a) {
        a.endInfoRequest();
    }

    /**
     * Six infoLine results in order: title, artist, album, year, comment, path. For a TrackInfo
     * giving artist X, album Y and year 1999 on an item titled Song at /m/a.mp3, the values passed
     * are Song, X, Y, 1999, an empty comment and /m/a.mp3.
     */
    static void updateTrackInfo(Audioplayer_1588496250_37129f5bef a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.trackTitle)
                + a.infoLine(R.string.info_artist, a.trackArtist)
                + a.infoLine(R.string.info_album, a.trackAlbum)
                + a.infoLine(R.string.info_year, a.trackYear)
                + a.infoLine(R.string.info_comment, a.trackComment)
                + a.infoLine(R.string.info_path, a.trackPath));
    }

    /**
     * Only forwards to refreshControls. The callback runs it after setting trackInfoReady, and the
     * untagged runnable runs it before setting any field.
     */
    static void refreshTrackView(Audioplayer_1588496250_37129f5bef a) {
        a.refreshControls();
    }

    /**
     * Load callback for one AudioItem. It hands the result to the owning activity and may record a
     * resolved path.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener {

    	InfoLoadListener(Audioplayer_1588496250_37129f5bef activity, AudioItem audioitem)
        {
            super();
            owner = activity;
            item = audioitem;
        }

        @Override
        public final void onLoaded(LoadResult result)
        {
            Audioplayer_1588496250_37129f5bef.handleLoadResult(owner, item, result);
        }

        @Override
        public final void onError(String message, int code)
        {
            // Only codes -3 and -1 update loadErrorMessage. Other values leave it
            // unchanged.
            if(code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE)
                owner.loadErrorMessage = message;
        }

        final Audioplayer_1588496250_37129f5bef owner;
        final AudioItem item;
    }

    /**
     * Success handler for one item. The TrackInfo passed in may be null, and in that case artist,
     * album and year are blanked.
     */
    static final class InfoCallback implements TrackInfoCallback {

    	InfoCallback(Audioplayer_1588496250_37129f5bef activity, AudioItem audioitem)
        {
            super();
            owner = activity;
            item = audioitem;
        }

        @Override
        public final void onTrackInfo(TrackInfo result)
        {
            owner.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496250_37129f5bef.cancelTrackInfoRequest(owner);
            owner.trackTitle = item.title;
            if(result != null)
            {
                owner.trackArtist = result.artist;
                owner.trackAlbum = result.album;
                owner.trackYear = result.year;
            } else
            {
                owner.trackArtist = "";
                owner.trackAlbum = "";
                owner.trackYear = "";
            }
            owner.trackComment = "";
            owner.trackPath = item.path;
            // Placed after the last assignment, because updateTrackInfo reads the fields as they
            // are at the call.
            Audioplayer_1588496250_37129f5bef.updateTrackInfo(owner);
            owner.trackInfoReady = true;
            Audioplayer_1588496250_37129f5bef.refreshTrackView(owner);
            owner.showDialog(DIALOG_TRACK_INFO);
        }

        final Audioplayer_1588496250_37129f5bef owner;
        final AudioItem item;
    }

    /**
     * Fallback that uses only the AudioItem and reads no TrackInfo. The text it renders equals
     * InfoCallback's null-result case.
     */
    static final class UntaggedTrackRunnable implements Runnable {

    	UntaggedTrackRunnable(Audioplayer_1588496250_37129f5bef activity, AudioItem audioitem)
        {
            super();
            owner = activity;
            item = audioitem;
        }

        @Override
        public final void run()
        {
            owner.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496250_37129f5bef.cancelTrackInfoRequest(owner);
            // Runs before the fields below are rewritten, so it still sees the previous item's
            // values.
            Audioplayer_1588496250_37129f5bef.refreshTrackView(owner);
            owner.trackTitle = item.title;
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
            owner.trackComment = "";
            owner.trackPath = item.path;
            Audioplayer_1588496250_37129f5bef.updateTrackInfo(owner);
            owner.trackInfoReady = true;
            owner.showDialog(DIALOG_TRACK_INFO);
        }

        final Audioplayer_1588496250_37129f5bef owner;
        final AudioItem item;
    }

    /**
     * Error handler: it touches no track field or trackInfoReady and never opens
     * DIALOG_TRACK_INFO.
     */
    static final class ErrorToastRunnable implements Runnable {

    	ErrorToastRunnable(Audioplayer_1588496250_37129f5bef activity)
        {
            super();
            owner = activity;
        }

        @Override
        public final void run()
        {
            owner.removeDialog(DIALOG_READING_INFO);
            // Dialog 3 is removed before the message shows.
            Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }

        final Audioplayer_1588496250_37129f5bef owner;
    }
}

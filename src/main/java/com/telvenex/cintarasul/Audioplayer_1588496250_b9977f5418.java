/*
 * Links the shared player screen to one playlist manager, whose static methods supply the prefix,
 * the load intent and the current playlist. A per-item InfoLoadListener sends finished loads to
 * handleLoadResult. That method gives showLoadResult three handlers: InfoCallback when track info
 * is returned, UntaggedTrackRunnable to show the item's title and location alone, and
 * ErrorToastRunnable on failure. The info handlers fill six fields, rebuild the info text, set
 * showingTrackInfo and open the track info dialog. In the nested classes the fields are declared
 * after the methods that use them.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496250_b9977f5418_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_b9977f5418 extends PlayerActivity {
    /**
     * Set only by InfoLoadListener.onError for ERROR_NO_SOURCE or ERROR_UNREADABLE; each matching
     * error replaces the stored message.
     */
    String loadErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoLocation;
    /**
     * Set true by both info paths. The error path leaves it unchanged.
     */
    boolean showingTrackInfo;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_b9977f5418_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_b9977f5418_PlaylistManager.buildLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_b9977f5418_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_b9977f5418_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * New handler objects are built per result, so each fills fields from the item its own load
     * was for.
     */
    static void handleLoadResult(Audioplayer_1588496250_b9977f5418 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    /**
     * Static wrappers take the activity explicitly; the nested handlers use them rather than
     * calling the activity's methods directly.
     */
    static void cancelTrackInfoRequest(Audioplayer_1588496250_b9977f5418 a) {
        a.endInfoRequest();
    }

    /**
     * Joins one infoLine per field in the order title, artist, album, year, comment, location. All
     * six must be assigned first, since it reads them as they stand.
     */
    static void updateTrackInfo(Audioplayer_1588496250_b9977f5418 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_year, a.infoYear)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_location, a.infoLocation));
    }

    static void refreshTrackView(Audioplayer_1588496250_b9977f5418 a) {
        a.refreshControls();
    }

    /**
     * Keeps the item the load was started for, so it can be passed back to the owner with the result.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener {

        @Override
        public final void onLoaded(LoadResult result) {
            // Passes every result on unchecked; showLoadResult decides which handler runs.
            Audioplayer_1588496250_b9977f5418.handleLoadResult(this.owner, this.item, result);
        }

        InfoLoadListener(Audioplayer_1588496250_b9977f5418 outer, AudioItem item_p) {
            owner = outer;
            item = item_p;
        }

        /**
         * Declared after the methods that use them, which Java allows for instance fields. Each is
         * assigned exactly once in the constructor, as final requires.
         */
        final Audioplayer_1588496250_b9977f5418 owner;
        final AudioItem item;

        @Override
        public final void onError(String message, int code) {
            // Only codes -3 and -1 record the failed id. Every other code is ignored.
            if (code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE) {
                // A later matching error overwrites the earlier message; other codes leave it
                // untouched.
                owner.loadErrorMessage = message;
            }
            return;
        }
    }

    /**
     * Holds one activity and one item, both final, so each instance fills fields for a single
     * load.
     */
    static final class InfoCallback implements TrackInfoCallback {

        /**
         * Shows dialog 2 with details from the track info, after closing dialog 3.
         */
        @Override public final void onTrackInfo(TrackInfo trackinfo)
        {
            owner.removeDialog(DIALOG_READING_INFO);

            Audioplayer_1588496250_b9977f5418.cancelTrackInfoRequest(owner);

            // The title comes from the item even when trackinfo is not null.
            owner.infoTitle = item.title;
            // A null result blanks artist, album and year, so values from a previous track never
            // remain.
            if (trackinfo != null)
            {
                owner.infoArtist = trackinfo.artist;
                owner.infoAlbum = trackinfo.album;
                owner.infoYear = trackinfo.year;
            } else
            {
                owner.infoArtist = "";
                owner.infoAlbum = "";
                owner.infoYear = "";
            }
            // The comment is blank on every path, and the location always comes from the item.
            owner.infoComment = "";
            owner.infoLocation = item.location;

            Audioplayer_1588496250_b9977f5418.updateTrackInfo(owner);

            // Set before showDialog so the dialog is built in the track-info state.
            owner.showingTrackInfo = true;

            // Here the refresh comes after the fields and the flag. UntaggedTrackRunnable
            // refreshes before setting them.
            Audioplayer_1588496250_b9977f5418.refreshTrackView(owner);

            owner.showDialog(DIALOG_TRACK_INFO);
            return;
        }

        InfoCallback(Audioplayer_1588496250_b9977f5418 outer, AudioItem item_p)
        {
            owner = outer;
            item = item_p;
        }

        final Audioplayer_1588496250_b9977f5418 owner;
        final AudioItem item;
    }

    static final class UntaggedTrackRunnable implements Runnable {

        /**
         * Fallback that shows dialog 2 with only the item's title and location. Artist, album, year
         * and comment are blanked.
         */
        @Override public final void run()
        {
            owner.removeDialog(DIALOG_READING_INFO);

            Audioplayer_1588496250_b9977f5418.cancelTrackInfoRequest(owner);

            // Runs while the fields still hold the previous track's values, unlike InfoCallback.
            Audioplayer_1588496250_b9977f5418.refreshTrackView(owner);

            owner.infoTitle = item.title;
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
            owner.infoComment = "";
            owner.infoLocation = item.location;
            Audioplayer_1588496250_b9977f5418.updateTrackInfo(owner);
            // Set after updateTrackInfo and before the dialog opens, so the flag and the dialog
            // are never out of step on this path.
            owner.showingTrackInfo = true;
            owner.showDialog(DIALOG_TRACK_INFO);
        }

        UntaggedTrackRunnable(Audioplayer_1588496250_b9977f5418 outer, AudioItem item_p)
        {
            owner = outer;
            item = item_p;
        }

        final Audioplayer_1588496250_b9977f5418 owner;
        final AudioItem item;
    }

    /**
     * Unlike the info handlers, it does not call cancelTrackInfoRequest and does not touch the
     * info fields or showingTrackInfo.
     */
    static final class ErrorToastRunnable implements Runnable {

        @Override public final void run()
        {
            owner.removeDialog(DIALOG_READING_INFO);

            // Closes dialog 3 and shows a toast instead.
            Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }

        ErrorToastRunnable(Audioplayer_1588496250_b9977f5418 outer)
        {
            owner = outer;
        }

        final Audioplayer_1588496250_b9977f5418 owner;
    }
}

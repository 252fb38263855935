/*
 * Player activity tied to Audioplayer_1588496254_e99b304ff2_PlaylistManager, where getActionPrefix
 * supplies the playlist prefix and the current playlist is read and stored. A tag read for an item
 * reports through InfoLoadListener: an error for a missing or unreadable source is kept in
 * loadErrorMessage, then the result goes through handleLoadResult to showLoadResult with three
 * outcomes. The tag and untagged outcomes close the reading dialog and end the info request. They
 * copy title and location from the item and the other tags from TrackInfo or as blanks, then build
 * the text with updateTrackInfo and open the info dialog. The failure outcome shows a toast.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496254_e99b304ff2_PlaylistManager's playlist.
 */
public class Audioplayer_1588496254_e99b304ff2 extends PlayerActivity {
    String loadErrorMessage;
    /**
     * The six values of the info text; infoLocation is filled from AudioItem.location.
     */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
    /**
     * Set true by both info outcomes right after the text is rebuilt; the failure toast leaves it
     * as it was.
     */
    boolean showingTrackInfo;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496254_e99b304ff2_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496254_e99b304ff2_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496254_e99b304ff2_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496254_e99b304ff2_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        // One listener per load, so each item reaches its outcome objects unchanged even when
        // loads overlap.
        return new InfoLoadListener(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496254_e99b304ff2 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496254_e99b304ff2 a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(Audioplayer_1588496254_e99b304ff2 a) {
        // The last line of the dialog is the item's location, under R.string.info_location.
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_genre, a.infoGenre)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_location, a.infoLocation));
    }

    static void refreshTrackView(Audioplayer_1588496254_e99b304ff2 a) {
        a.refreshControls();
    }

    /**
     * Bound to a single item, which is passed along with the load result.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener
    {

        @Override
        public final void onLoaded(LoadResult loadresult)
        {
            // Runs on MediaSource's reading thread, after onError if an error was reported for
            // this load.
            Audioplayer_1588496254_e99b304ff2.handleLoadResult(owner, item, loadresult);
        }

        @Override
        public final void onError(String message, int code)
        {
            // Only codes -3 and -1 store the message on the owner. Any other code is dropped.
            if(code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE)
                owner.loadErrorMessage = message;
        }

        /**
         * Set once in the constructor; the item stays the one this load was started for.
         */
        final Audioplayer_1588496254_e99b304ff2 owner;
        final AudioItem item;

        InfoLoadListener(Audioplayer_1588496254_e99b304ff2 outer, AudioItem item)
        {
            owner = outer;
            this.item = item;
        }
    }

    /**
     * Receives the tags, or null for a track with none, and fills the info fields from them.
     */
    static final class InfoCallback implements TrackInfoCallback
    {

        @Override
        public final void onTrackInfo(TrackInfo trackinfo)
        {
            // Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
            owner.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496254_e99b304ff2.cancelTrackInfoRequest(owner);
            // The title is the item's own, not a tag value.
            owner.infoTitle = item.title;
            // A null trackinfo blanks artist, album and genre, so values from an earlier track do not
            // carry over.
            if(trackinfo != null)
            {
                owner.infoArtist = trackinfo.artist;
                owner.infoAlbum = trackinfo.album;
                owner.infoGenre = trackinfo.genre;
            } else
            {
                owner.infoArtist = "";
                owner.infoAlbum = "";
                owner.infoGenre = "";
            }
            // The comment is always cleared, whether or not track info arrived.
            owner.infoComment = "";
            // The location always comes from the item, with or without tags.
            owner.infoLocation = item.location;
            Audioplayer_1588496254_e99b304ff2.updateTrackInfo(owner);
            owner.showingTrackInfo = true;
            Audioplayer_1588496254_e99b304ff2.refreshTrackView(owner);
            owner.showDialog(DIALOG_TRACK_INFO);
        }

        final Audioplayer_1588496254_e99b304ff2 owner;
        final AudioItem item;

        InfoCallback(Audioplayer_1588496254_e99b304ff2 outer, AudioItem audioitem)
        {
            owner = outer;
            item = audioitem;
        }
    }

    /**
     * Fills every tag field with an empty string and keeps only title and location from the item.
     */
    static final class UntaggedTrackRunnable
        implements Runnable
    {

        @Override
        public final void run()
        {
            // This follows the same steps as the track-info callback but with no track info. Here
            // refreshTrackView runs before the fields are filled rather than after showingTrackInfo is set.
            owner.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496254_e99b304ff2.cancelTrackInfoRequest(owner);
            Audioplayer_1588496254_e99b304ff2.refreshTrackView(owner);
            owner.infoTitle = item.title;
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
            owner.infoComment = "";
            owner.infoLocation = item.location;
            Audioplayer_1588496254_e99b304ff2.updateTrackInfo(owner);
            owner.showingTrackInfo = true;
            owner.showDialog(DIALOG_TRACK_INFO);
        }

        final Audioplayer_1588496254_e99b304ff2 owner;
        final AudioItem item;

        UntaggedTrackRunnable(Audioplayer_1588496254_e99b304ff2 outer, AudioItem audioitem)
        {
            owner = outer;
            item = audioitem;
        }
    }

    /**
     * Leaves the info fields and showingTrackInfo as they were.
     */
    static final class ErrorToastRunnable
        implements Runnable
    {

        @Override
        public final void run()
        {
            // Dialog 3 is closed and a toast is shown instead of the info dialog.
            owner.removeDialog(DIALOG_READING_INFO);
            Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }

        final Audioplayer_1588496254_e99b304ff2 owner;

        ErrorToastRunnable(Audioplayer_1588496254_e99b304ff2 outer)
        {
            owner = outer;
        }
    }
}

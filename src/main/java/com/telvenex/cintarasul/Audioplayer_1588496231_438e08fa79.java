/*
 * Player activity bound to the static playlist kept by
 * Audioplayer_1588496231_438e08fa79_PlaylistManager, with all four playlist hooks passing straight
 * to that class's static methods. When a track load finishes, InfoLoadListener hands the
 * LoadResult to handleLoadResult, which gives showLoadResult three handlers built for the same
 * activity and item, and showLoadResult picks which one runs. InfoCallback and
 * UntaggedTrackRunnable both overwrite all six info fields, render them with updateTrackInfo, set
 * trackInfoShown and open DIALOG_TRACK_INFO. ErrorToastRunnable only closes the reading dialog.
 * The handlers share state only through the activity's fields.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496231_438e08fa79_PlaylistManager's playlist.
 */
public class Audioplayer_1588496231_438e08fa79 extends PlayerActivity {
    /**
     * Written only by InfoLoadListener.onError. It keeps the last stored message until another
     * no-source or unreadable error replaces it, and no handler here clears it.
     */
    String loadErrorMessage;
    /**
     * Both success handlers assign all six of these before updateTrackInfo renders them, so the
     * text never mixes values from two items. They keep the last track's values until the next
     * request completes.
     */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
    /**
     * Both success handlers set this to true, and nothing in this class sets it back to false.
     */
    boolean trackInfoShown;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496231_438e08fa79_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496231_438e08fa79_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496231_438e08fa79_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496231_438e08fa79_PlaylistManager.setCurrentPlaylist(playlist);
    }

    /**
     * Each item gets its own listener, so the handlers built later know which item's title and
     * location to use.
     */
    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * Builds one handler per outcome, all tied to this item. The choice between tag data, no tags
     * and failure is left to showLoadResult.
     */
    static void handleLoadResult(Audioplayer_1588496231_438e08fa79 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    /**
     * Both success handlers call this right after removing the reading dialog and before they
     * change any field.
     */
    static void cancelTrackInfoRequest(Audioplayer_1588496231_438e08fa79 a) {
        a.endInfoRequest();
    }

    /**
     * Joins one infoLine per field in a fixed order: title, artist, album, genre, comment,
     * location. It sets the whole text in one call, so it has to run after all six fields are
     * assigned.
     */
    static void updateTrackInfo(Audioplayer_1588496231_438e08fa79 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_genre, a.infoGenre)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_location, a.infoLocation));
    }

    static void refreshTrackView(Audioplayer_1588496231_438e08fa79 a) {
        a.refreshControls();
    }

    /**
     * Forwards load callbacks for one AudioItem to the activity given at construction.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener {

     	final Audioplayer_1588496231_438e08fa79 activity;
     	final AudioItem item;

        InfoLoadListener(Audioplayer_1588496231_438e08fa79 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override		
        public final void onLoaded(LoadResult loadResult) {
            // Passes the item stored at construction, so the handler set matches the item this
            // listener was created for.
            Audioplayer_1588496231_438e08fa79.handleLoadResult(activity, item, loadResult);
        }

        @Override
        public final void onError(String message, int errorCode) {
            /* Remember the message for these error codes. */
        	if (errorCode == MediaSource.ERROR_NO_SOURCE || errorCode == MediaSource.ERROR_UNREADABLE) {
        		// Only these two codes store the message. Any other code leaves loadErrorMessage
        		// unchanged.
        		activity.loadErrorMessage = message;
            }
        }
    }

    static final class InfoCallback implements TrackInfoCallback {

        final Audioplayer_1588496231_438e08fa79 activity;
        final AudioItem item;

        InfoCallback(Audioplayer_1588496231_438e08fa79 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
            // The fields are filled before showDialog(2), so the dialog reads the new values.
            activity.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496231_438e08fa79.cancelTrackInfoRequest(activity);
            // The title always comes from the item, never from trackInfo, even when tag data is
            // present.
            activity.infoTitle = item.title;
            // A null trackInfo blanks the fields instead of leaving the previous track's values.
            if (trackInfo != null) {
                activity.infoArtist = trackInfo.artist;
                activity.infoAlbum = trackInfo.album;
                activity.infoGenre = trackInfo.genre;
            }
            else {
                activity.infoArtist = "";
                activity.infoAlbum = "";
                activity.infoGenre = "";
            }
            // The comment is always cleared, whether or not track info was returned.
            activity.infoComment = "";
    	    // The location, like the title, comes from the item on every path.
    	    activity.infoLocation = item.location;
    	    Audioplayer_1588496231_438e08fa79.updateTrackInfo(activity);
    	    activity.trackInfoShown = true;
    	    // Here the controls are refreshed after trackInfoShown is set. UntaggedTrackRunnable
    	    // refreshes them before any field changes.
    	    Audioplayer_1588496231_438e08fa79.refreshTrackView(activity);
    	    activity.showDialog(DIALOG_TRACK_INFO);
        }
    }

    static final class UntaggedTrackRunnable implements Runnable {

            final Audioplayer_1588496231_438e08fa79 activity;
            final AudioItem item;

            UntaggedTrackRunnable(Audioplayer_1588496231_438e08fa79 activity, AudioItem item) {
                this.activity = activity;
                this.item = item;
            }

            @Override
            public final void run() {
    		    // This path shows dialog 2 with only the title and location, and blanks every other
    		    // field.
    		    activity.removeDialog(DIALOG_READING_INFO);
    		    Audioplayer_1588496231_438e08fa79.cancelTrackInfoRequest(activity);
    		    // This runs before the info fields are set, while in InfoCallback it runs after them.
    		    Audioplayer_1588496231_438e08fa79.refreshTrackView(activity);
    		    // The title and location come from the item, exactly as in InfoCallback, so a
    		    // track without tags still shows where it came from.
    		    activity.infoTitle = item.title;
    		    activity.infoArtist = "";
    		    activity.infoAlbum = "";
    		    activity.infoGenre = "";
    		    activity.infoComment = "";
    		    activity.infoLocation = item.location;
    		    Audioplayer_1588496231_438e08fa79.updateTrackInfo(activity);
    		    activity.trackInfoShown = true;
    		    activity.showDialog(DIALOG_TRACK_INFO);
            }
    }

    /**
     * The failure handler leaves every info field, trackInfoShown and loadErrorMessage exactly as
     * the previous track left them.
     */
    static final class ErrorToastRunnable implements Runnable {

        final Audioplayer_1588496231_438e08fa79 activity;

        ErrorToastRunnable(Audioplayer_1588496231_438e08fa79 activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            // The info dialog is not shown. The user sees only a long toast.
            activity.removeDialog(DIALOG_READING_INFO);
            // The toast uses the activity as its context, so it shows in this screen's context
            // after the reading dialog is gone.
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}

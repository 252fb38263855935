/*
 * Connects a PlayerActivity to the playlist held by
 * Audioplayer_1588496250_056b49f57b_PlaylistManager and shows the details of one loaded AudioItem.
 * Playlist reads and writes go straight to the manager's static methods. Loading runs through
 * InfoLoadListener, whose onLoaded calls handleLoadResult; that method hands showLoadResult a
 * TrackInfoCallback, a fallback Runnable and an error Runnable, all bound to the same item. The
 * first two overwrite the six track fields, call updateTrackInfo to render them, set
 * trackInfoAvailable and open DIALOG_TRACK_INFO. The third only removes DIALOG_READING_INFO and
 * shows a toast.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496250_056b49f57b_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_056b49f57b extends PlayerActivity {
    /**
     * Starts as null, and in this class only InfoLoadListener.onError writes it, for the two error
     * constants it checks.
     */
    String errorMessage;
    /**
     * Rendered by updateTrackInfo. Here the title comes from the TrackInfo, while trackFileName
     * and trackPath come from the AudioItem, so an item with no TrackInfo shows an empty title but
     * still shows its file name and path.
     */
    String trackTitle, trackArtist, trackAlbum, trackComment, trackFileName, trackPath;
    /**
     * Raised by both success handlers and never lowered in this class.
     */
    boolean trackInfoAvailable;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_056b49f57b_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_056b49f57b_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_056b49f57b_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_056b49f57b_PlaylistManager.setCurrentPlaylist(playlist);
    }

    /**
     * Each load gets its own listener that carries its item, so a result is paired with the item
     * it was started for rather than with a shared field.
     */
    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * Builds one handler of each kind for the same activity and item and passes them to
     * showLoadResult.
     */
    static void handleLoadResult(Audioplayer_1588496250_056b49f57b a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    /**
     * Called by both success handlers directly after DIALOG_READING_INFO is removed and before any
     * track field changes.
     */
    static void cancelTrackInfoRequest(Audioplayer_1588496250_056b49f57b a) {
        a.endInfoRequest();
    }

    /**
     * Concatenates six infoLine results in the order title, artist, album, comment, file name,
     * path; this screen has no genre line. For a null TrackInfo on an item named a.mp3 at
     * /m/a.mp3, it receives four empty strings followed by a.mp3 and /m/a.mp3.
     */
    static void updateTrackInfo(Audioplayer_1588496250_056b49f57b a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.trackTitle)
                + a.infoLine(R.string.info_artist, a.trackArtist)
                + a.infoLine(R.string.info_album, a.trackAlbum)
                + a.infoLine(R.string.info_comment, a.trackComment)
                + a.infoLine(R.string.info_file_name, a.trackFileName)
                + a.infoLine(R.string.info_path, a.trackPath));
    }

    /**
     * Thin wrapper over refreshControls, called by both success handlers.
     */
    static void refreshTrackView(Audioplayer_1588496250_056b49f57b a) {
        a.refreshControls();
    }

    /**
     * Result listener for loading the source of one audio item.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener {
        final /* synthetic */ Audioplayer_1588496250_056b49f57b activity;
        final /* synthetic */ AudioItem item;

        InfoLoadListener(Audioplayer_1588496250_056b49f57b player, AudioItem audioItem) {
            this.activity = player;
            this.item = audioItem;
        }

        @Override
        public final void onLoaded(LoadResult result) {
            Audioplayer_1588496250_056b49f57b.handleLoadResult(this.activity, this.item, result);
        }

        @Override
        public final void onError(String error, int errorCode) {
            // Only codes -3 and -1 store the message on the activity; other error codes are ignored.
            if (errorCode == MediaSource.ERROR_NO_SOURCE || errorCode == MediaSource.ERROR_UNREADABLE) {
                this.activity.errorMessage = error;
            }
        }
    }

    static final class InfoCallback implements TrackInfoCallback {
        final /* synthetic */ Audioplayer_1588496250_056b49f57b activity;
        final /* synthetic */ AudioItem item;

        InfoCallback(Audioplayer_1588496250_056b49f57b player, AudioItem audioItem) {
            this.activity = player;
            this.item = audioItem;
        }

        /**
         * Closes dialog 3 and fills the track fields from trackInfo. When trackInfo is null, empty
         * strings are used so the fields are never null. trackInfoAvailable is set before dialog 2 is
         * shown.
         */
        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
            this.activity.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496250_056b49f57b.cancelTrackInfoRequest(this.activity);
            // The file name always comes from the item, so it is shown even when the TrackInfo is
            // null.
            this.activity.trackFileName = this.item.fileName;
            if (trackInfo != null) {
                this.activity.trackArtist = trackInfo.artist;
                this.activity.trackTitle = trackInfo.title;
                this.activity.trackAlbum = trackInfo.album;
            } else {
                this.activity.trackArtist = "";
                this.activity.trackTitle = "";
                this.activity.trackAlbum = "";
            }
            // There is never a comment value; it is always cleared.
            this.activity.trackComment = "";
            this.activity.trackPath = this.item.path;
            // Must follow every field assignment above, because updateTrackInfo reads the fields
            // at the moment it runs.
            Audioplayer_1588496250_056b49f57b.updateTrackInfo(this.activity);
            this.activity.trackInfoAvailable = true;
            // Runs after the flag is raised here, whereas the fallback runnable calls it before
            // the fields and the flag change.
            Audioplayer_1588496250_056b49f57b.refreshTrackView(this.activity);
            this.activity.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Fallback handler that fills the fields from the AudioItem alone and reads no TrackInfo. The
     * text it renders matches what InfoCallback renders for a null TrackInfo.
     */
    static final class UntaggedTrackRunnable implements Runnable {
        final /* synthetic */ Audioplayer_1588496250_056b49f57b activity;
        final /* synthetic */ AudioItem item;

        UntaggedTrackRunnable(Audioplayer_1588496250_056b49f57b player, AudioItem audioItem) {
            this.activity = player;
            this.item = audioItem;
        }

        @Override // java.lang.Runnable
        public final void run() {
            this.activity.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496250_056b49f57b.cancelTrackInfoRequest(this.activity);
            // Called before the fields below are rewritten, so at this point they still hold the
            // previous item's values.
            Audioplayer_1588496250_056b49f57b.refreshTrackView(this.activity);
            this.activity.trackFileName = this.item.fileName;
            this.activity.trackArtist = "";
            this.activity.trackTitle = "";
            this.activity.trackAlbum = "";
            this.activity.trackComment = "";
            this.activity.trackPath = this.item.path;
            Audioplayer_1588496250_056b49f57b.updateTrackInfo(this.activity);
            // Set even without real info, so the file name and path are still shown in dialog 2.
            this.activity.trackInfoAvailable = true;
            this.activity.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Error handler: it changes no track field and leaves trackInfoAvailable alone, and it does
     * not open DIALOG_TRACK_INFO.
     */
    static final class ErrorToastRunnable implements Runnable {
        final /* synthetic */ Audioplayer_1588496250_056b49f57b activity;

        ErrorToastRunnable(Audioplayer_1588496250_056b49f57b player) {
            this.activity = player;
        }

        @Override // java.lang.Runnable
        public final void run() {
            // Removed first, so the reading dialog is gone by the time the toast appears.
            this.activity.removeDialog(DIALOG_READING_INFO);
            Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}

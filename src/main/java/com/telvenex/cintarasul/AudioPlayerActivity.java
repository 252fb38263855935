/*
 * Binds PlayerActivity to Audioplayer_1588496227_2abd962c4d_PlaylistManager and fills the track
 * info dialog. For each item, InfoLoadListener keeps certain error messages and passes the loaded
 * result to handleLoadResult. handleLoadResult gives showLoadResult three handlers: InfoCallback
 * fills the fields from TrackInfo, UntaggedTrackRunnable fills them from the item alone, and
 * ErrorToastRunnable shows a toast. The two filling handlers rebuild the text through
 * updateTrackInfo, set trackInfoReady and show the track dialog.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496227_2abd962c4d_PlaylistManager's playlist.
 */
public class AudioPlayerActivity extends PlayerActivity {
    String loadErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription;
    boolean trackInfoReady;

    @Override
    String playlistPrefix() {
        // Unlike AudioPlayer, this takes its prefix from the manager's getScope.
        return Audioplayer_1588496227_2abd962c4d_PlaylistManager.getScope();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496227_2abd962c4d_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496227_2abd962c4d_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496227_2abd962c4d_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * The three handlers share this activity and item, so whichever one showLoadResult runs writes
     * to the same fields.
     */
    static void handleLoadResult(AudioPlayerActivity a, AudioItem item, LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item), new ErrorToastRunnable(a));
    }

    static void cancelTrackInfoRequest(AudioPlayerActivity a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(AudioPlayerActivity a) {
        // Year and description take the places of AudioPlayer's genre and location lines.
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_year, a.infoYear)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_description, a.infoDescription));
    }

    static void refreshTrackView(AudioPlayerActivity a) {
        a.refreshControls();
    }

    /**
     * Load listener tied to one item. It keeps the message for status codes -3 and -1 and passes the
     * result on with that item.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener {
        final AudioPlayerActivity activity;
        final AudioItem item;

        InfoLoadListener(AudioPlayerActivity audioPlayerActivity, AudioItem audioItem) {
            this.activity = audioPlayerActivity;
            this.item = audioItem;
        }

        @Override
        public final void onError(String message, int code) {
            // Only these two codes store the message; other codes are dropped. A stored message
            // stays until the next such error overwrites it.
            if (code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE) {
                this.activity.loadErrorMessage = message;
            }
        }

        @Override
        public final void onLoaded(LoadResult loadResult) {
            AudioPlayerActivity.handleLoadResult(this.activity, this.item, loadResult);
        }
    }

    /**
     * Fills the info fields for one item and shows dialog 2 in place of dialog 3.
     */
    static final class InfoCallback implements TrackInfoCallback {
        final AudioPlayerActivity activity;
        final AudioItem item;

        InfoCallback(AudioPlayerActivity audioPlayerActivity, AudioItem audioItem) {
            this.activity = audioPlayerActivity;
            this.item = audioItem;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
            // Removes the reading dialog and ends the request first, whether or not tag data
            // arrived.
            this.activity.removeDialog(DIALOG_READING_INFO);
            AudioPlayerActivity.cancelTrackInfoRequest(this.activity);
            this.activity.infoTitle = this.item.title;
            // A null TrackInfo clears artist, album and year rather than leaving them, so values
            // from an earlier item don't show.
            if (trackInfo != null) {
                this.activity.infoArtist = trackInfo.artist;
                this.activity.infoAlbum = trackInfo.album;
                this.activity.infoYear = trackInfo.year;
            } else {
                this.activity.infoArtist = "";
                this.activity.infoAlbum = "";
                this.activity.infoYear = "";
            }
            // Comment is always cleared, even when track info is present.
            this.activity.infoComment = "";
            // Title and description always come from the item, never from TrackInfo.
            this.activity.infoDescription = this.item.description;
            AudioPlayerActivity.updateTrackInfo(this.activity);
            // Set after updateTrackInfo, so refreshTrackView below already sees the flag as true.
            this.activity.trackInfoReady = true;
            AudioPlayerActivity.refreshTrackView(this.activity);
            this.activity.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Shows dialog 2 for the item with only title and description. All other fields are cleared, so
     * nothing from an earlier item remains.
     */
    static final class UntaggedTrackRunnable implements Runnable {
        final AudioPlayerActivity activity;
        final AudioItem item;

        UntaggedTrackRunnable(AudioPlayerActivity audioPlayerActivity, AudioItem audioItem) {
            this.activity = audioPlayerActivity;
            this.item = audioItem;
        }

        @Override
        public final void run() {
            this.activity.removeDialog(DIALOG_READING_INFO);
            AudioPlayerActivity.cancelTrackInfoRequest(this.activity);
            // Here the controls are refreshed before the fields and trackInfoReady are set, the
            // reverse of InfoCallback's order.
            AudioPlayerActivity.refreshTrackView(this.activity);
            this.activity.infoTitle = this.item.title;
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
            this.activity.infoComment = "";
            this.activity.infoDescription = this.item.description;
            AudioPlayerActivity.updateTrackInfo(this.activity);
            this.activity.trackInfoReady = true;
            this.activity.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Removes dialog 3 and shows a toast instead of the info dialog.
     */
    static final class ErrorToastRunnable implements Runnable {
        final AudioPlayerActivity activity;

        ErrorToastRunnable(AudioPlayerActivity audioPlayerActivity) {
            this.activity = audioPlayerActivity;
        }

        @Override
        public final void run() {
            // Leaves the info fields and trackInfoReady as they were and doesn't end the info
            // request, unlike the other two handlers.
            this.activity.removeDialog(DIALOG_READING_INFO);
            Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Links a PlayerActivity screen to Audioplayer_1588496250_5d097473df_PlaylistManager and shows
 * per-track details after a load. createLoadListener returns an InfoLoadListener for one
 * AudioItem, and its onLoaded reaches handleLoadResult, which gives showLoadResult three handlers
 * built for that item. Unlike the other players, file name and description come from the item,
 * while the title comes from TrackInfo when present. Both fill handlers rewrite the six fields,
 * compose the text, set trackInfoShown and switch from DIALOG_READING_INFO to DIALOG_TRACK_INFO.
 * The error handler only toasts.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496250_5d097473df_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_5d097473df extends PlayerActivity {
    /**
     * Written only by onError for the two recorded codes and never cleared here, so it can outlive
     * later successful loads.
     */
    String errorMessage;
    /**
     * Both fill handlers assign all six before updateTrackInfo reads them, so the text never mixes
     * tracks.
     */
    String infoTitle, infoArtist, infoAlbum, infoComment, infoFileName, infoDescription;
    /**
     * Becomes true in either fill handler and is never set back to false in this class.
     */
    boolean trackInfoShown;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_5d097473df_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_5d097473df_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_5d097473df_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_5d097473df_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496250_5d097473df a, AudioItem item,
            LoadResult result) {
        // Each handler captures this item, so the file name and description written later belong
        // to the loaded track.
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496250_5d097473df a) {
        a.endInfoRequest();
    }

    /**
     * Lines are built in the order title, artist, album, comment, file name, description. With
     * null TrackInfo for an item with file name F and description D, they come from "", "", "",
     * "", F, D.
     */
    static void updateTrackInfo(Audioplayer_1588496250_5d097473df a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_file_name, a.infoFileName)
                + a.infoLine(R.string.info_description, a.infoDescription));
    }

    static void refreshTrackView(Audioplayer_1588496250_5d097473df a) {
        a.refreshControls();
    }

    /**
     * Passes load results for one AudioItem back to the activity.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener {
      /**
       * The activity whose errorMessage is written and whose handlers are built.
       */
      final Audioplayer_1588496250_5d097473df activity;
      final AudioItem audioItem;

      InfoLoadListener(Audioplayer_1588496250_5d097473df activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
      }

      @Override
      public final void onLoaded(LoadResult result) {
        // Passes the item captured at construction, not a lookup of the current track.
        Audioplayer_1588496250_5d097473df.handleLoadResult(this.activity, this.audioItem, result);
      }

      @Override
      public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message. Other error codes are ignored.
        if (code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE)
          this.activity.errorMessage = message; 
      }
    }

    /**
     * Fill handler used when TrackInfo may carry tags. Title, artist and album come from it when
     * it is non-null.
     */
    static final class InfoCallback implements TrackInfoCallback {
      final Audioplayer_1588496250_5d097473df activity;

      final AudioItem audioItem;

      InfoCallback(Audioplayer_1588496250_5d097473df activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
      }

      @Override
      public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown with the new info fields.
        this.activity.removeDialog(DIALOG_READING_INFO);
        Audioplayer_1588496250_5d097473df.cancelTrackInfoRequest(this.activity);
        // The file name is always taken from the item, whether or not tags arrived.
        this.activity.infoFileName = this.audioItem.fileName;
        // A null trackInfo still opens the dialog, with title, artist and album blank.
        if (trackInfo != null) {
          this.activity.infoTitle = trackInfo.title;
          this.activity.infoArtist = trackInfo.artist;
          this.activity.infoAlbum = trackInfo.album;
        } else {
          this.activity.infoTitle = "";
          this.activity.infoArtist = "";
          this.activity.infoAlbum = "";
        } 
        // The comment is always cleared. The description comes from the item, not from trackInfo.
        this.activity.infoComment = "";
        this.activity.infoDescription = this.audioItem.description;
        // Reads the fields assigned above, so it has to stay after them.
        Audioplayer_1588496250_5d097473df.updateTrackInfo(this.activity);
        this.activity.trackInfoShown = true;
        // The refresh happens after trackInfoShown is true, unlike UntaggedTrackRunnable, which
        // refreshes first.
        Audioplayer_1588496250_5d097473df.refreshTrackView(this.activity);
        this.activity.showDialog(DIALOG_TRACK_INFO);
      }
    }

    /**
     * Opens the info dialog for audioItem with no track metadata. Title, artist, album and comment are
     * blank; only the file name and description come from the item.
     */
    static final class UntaggedTrackRunnable implements Runnable {
      /**
       * The activity whose six info fields and flag are overwritten.
       */
      final Audioplayer_1588496250_5d097473df activity;

      final AudioItem audioItem;

      UntaggedTrackRunnable(Audioplayer_1588496250_5d097473df activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
      }

      @Override
      public final void run() {
        this.activity.removeDialog(DIALOG_READING_INFO);
        Audioplayer_1588496250_5d097473df.cancelTrackInfoRequest(this.activity);
        // Runs before any field is reassigned, so it sees the previous track's fields and flag.
        Audioplayer_1588496250_5d097473df.refreshTrackView(this.activity);
        this.activity.infoFileName = this.audioItem.fileName;
        this.activity.infoTitle = "";
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        // The description comes from the item here as well, so both fill handlers show it.
        this.activity.infoDescription = this.audioItem.description;
        Audioplayer_1588496250_5d097473df.updateTrackInfo(this.activity);
        // Set before showDialog, as in InfoCallback.
        this.activity.trackInfoShown = true;
        this.activity.showDialog(DIALOG_TRACK_INFO);
      }
    }

    /**
     * Failure handler that leaves every info field and trackInfoShown as the last successful load
     * left them.
     */
    static final class ErrorToastRunnable implements Runnable {
      final Audioplayer_1588496250_5d097473df activity;

      ErrorToastRunnable(Audioplayer_1588496250_5d097473df activity) {
        this.activity = activity;
      }

      @Override
      public final void run() {
        // Replaces dialog 3 with a toast instead of the info dialog.
        this.activity.removeDialog(DIALOG_READING_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
      }
    }
}

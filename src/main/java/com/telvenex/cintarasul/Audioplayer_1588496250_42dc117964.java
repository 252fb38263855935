/*
 * Connects a PlayerActivity screen to Audioplayer_1588496250_42dc117964_PlaylistManager and turns
 * each finished track load into a track-info display. createLoadListener gives the media source an
 * InfoLoadListener bound to one AudioItem. Its onLoaded goes through applyLoadResult, which builds
 * three handlers for that same item and passes them to showLoadResult. The two success handlers
 * remove DIALOG_READING_INFO, end the info request, overwrite the shared track fields, rebuild the
 * info text and open DIALOG_TRACK_INFO. The error handler only removes the reading dialog and
 * shows a toast.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496250_42dc117964_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_42dc117964 extends PlayerActivity {
    /**
     * Holds the message of the last onError call that had one of the two recorded codes. Nothing
     * in this class clears it, so a later successful load leaves the old message in place.
     */
    String errorText;
    /**
     * Shared by both success handlers. Each handler assigns all six fields before applyTrackFields
     * reads them, so the info text never mixes values from two tracks.
     */
    String title, artist, album, genre, lyrics, path;
    /**
     * Set to true by both success handlers and never reset to false in this class, so once any
     * track's info has been shown it stays true for this activity instance.
     */
    boolean infoLoaded;

    /**
     * The four overrides below only delegate to static methods of the playlist manager, so every
     * instance of this screen reads and writes the playlist through that one class rather than
     * through its own fields.
     */
    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_42dc117964_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_42dc117964_PlaylistManager.buildLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_42dc117964_PlaylistManager.getLastPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_42dc117964_PlaylistManager.setLastPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        // A new listener is built for each AudioItem. Results are therefore tied to the item that
        // was requested, not to whichever track is current when loading finishes.
        return new InfoLoadListener(this, item);
    }

    /**
     * All three handlers capture the same activity and item. This method does not pick one; it
     * passes the result and all three handlers to showLoadResult.
     */
    static void applyLoadResult(Audioplayer_1588496250_42dc117964 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496250_42dc117964 a) {
        a.endInfoRequest();
    }

    /**
     * Builds the text in a fixed order: title, artist, album, genre, lyrics, path. For an item
     * titled T at path P with null track info, the six lines come from T, "", "", "", "", P.
     */
    static void applyTrackFields(Audioplayer_1588496250_42dc117964 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.title)
                + a.infoLine(R.string.info_artist, a.artist)
                + a.infoLine(R.string.info_album, a.album)
                + a.infoLine(R.string.info_genre, a.genre)
                + a.infoLine(R.string.info_lyrics, a.lyrics)
                + a.infoLine(R.string.info_path, a.path));
    }

    static void refreshTrackView(Audioplayer_1588496250_42dc117964 a) {
        a.refreshControls();
    }

    /**
     * Forwards load results to the activity and keeps an error message only for some error codes.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener
        {
          /**
           * The activity whose errorText this listener writes and whose handlers it builds.
           */
          final Audioplayer_1588496250_42dc117964 activity;
          final AudioItem item;

          InfoLoadListener(Audioplayer_1588496250_42dc117964 paramAudioplayer_1588496250_42dc117964, AudioItem paramAudioItem)
          {
            this.activity = paramAudioplayer_1588496250_42dc117964;
            this.item = paramAudioItem;
          }

          @Override
          public final void onLoaded(LoadResult paramLoadResult)
          {
            Audioplayer_1588496250_42dc117964.applyLoadResult(this.activity, this.item, paramLoadResult);
          }

          @Override
          public final void onError(String message, int code)
          {
            // Only codes -3 and -1 set errorText. Other codes are ignored.
            if ((code == MediaSource.ERROR_NO_SOURCE) || (code == MediaSource.ERROR_UNREADABLE))
              this.activity.errorText = message;
          }
        }

    /**
     * Fills the activity's track fields from the item and the optional track info, then swaps dialog 3
     * for dialog 2.
     */
    static final class InfoCallback implements TrackInfoCallback
        {
          final Audioplayer_1588496250_42dc117964 activity;
          final AudioItem item;

          InfoCallback(Audioplayer_1588496250_42dc117964 paramAudioplayer_1588496250_42dc117964, AudioItem paramAudioItem)
          {
            this.activity = paramAudioplayer_1588496250_42dc117964;
            this.item = paramAudioItem;
          }

          @Override
          public final void onTrackInfo(TrackInfo paramTrackInfo)
          {
            // The reading dialog is removed first, before any field changes, because the track
            // dialog is only shown at the very end.
            this.activity.removeDialog(DIALOG_READING_INFO);
            // Fields are cleared first so no values from the previous track remain.
            Audioplayer_1588496250_42dc117964.cancelTrackInfoRequest(this.activity);
            // The title always comes from the item, even when TrackInfo is present.
            this.activity.title = this.item.title;
            // With null track info, artist, album and genre become empty strings, not null.
            if (paramTrackInfo != null)
            {
              this.activity.artist = paramTrackInfo.artist;
              this.activity.album = paramTrackInfo.album;
              this.activity.genre = paramTrackInfo.genre;
            }
            else
            {
              this.activity.artist = "";
              this.activity.album = "";
              this.activity.genre = "";
            }
            // Lyrics are always blanked, because neither the item nor TrackInfo supplies them
            // here.
            this.activity.lyrics = "";
            this.activity.path = this.item.path;
            // Must follow every assignment above, since it only reads the fields and would
            // otherwise render the previous track's values.
            Audioplayer_1588496250_42dc117964.applyTrackFields(this.activity);
            // Set before refreshTrackView, so the refresh sees the info as loaded.
            this.activity.infoLoaded = true;
            Audioplayer_1588496250_42dc117964.refreshTrackView(this.activity);
            // Shown last, so the dialog opens with the text that applyTrackFields has just set.
            this.activity.showDialog(DIALOG_TRACK_INFO);
          }
        }

    /**
     * Fallback when there is no track info: only title and path come from the item, and the other
     * fields are empty.
     */
    static final class UntaggedTrackRunnable implements Runnable
        {
          final Audioplayer_1588496250_42dc117964 activity;
          final AudioItem item;

          UntaggedTrackRunnable(Audioplayer_1588496250_42dc117964 paramAudioplayer_1588496250_42dc117964, AudioItem paramAudioItem)
          {
            this.activity = paramAudioplayer_1588496250_42dc117964;
            this.item = paramAudioItem;
          }

          @Override
          public final void run()
          {
            this.activity.removeDialog(DIALOG_READING_INFO);
            Audioplayer_1588496250_42dc117964.cancelTrackInfoRequest(this.activity);
            // Unlike the TrackInfoCallback version, this refreshes before the fields are set and
            // before infoLoaded becomes true.
            Audioplayer_1588496250_42dc117964.refreshTrackView(this.activity);
            // Only title and path come from the item. The four tag fields are blanked so nothing
            // from an earlier track survives.
            this.activity.title = this.item.title;
            this.activity.artist = "";
            this.activity.album = "";
            this.activity.genre = "";
            this.activity.lyrics = "";
            this.activity.path = this.item.path;
            // Runs after all six assignments, as in InfoCallback, so the text matches this item.
            Audioplayer_1588496250_42dc117964.applyTrackFields(this.activity);
            this.activity.infoLoaded = true;
            this.activity.showDialog(DIALOG_TRACK_INFO);
          }
        }

    /**
     * Dismisses dialog 3 and tells the user the track info could not be read.
     */
    static final class ErrorToastRunnable implements Runnable
        {
          final Audioplayer_1588496250_42dc117964 activity;

          ErrorToastRunnable(Audioplayer_1588496250_42dc117964 paramAudioplayer_1588496250_42dc117964)
          {
            this.activity = paramAudioplayer_1588496250_42dc117964;
          }

          @Override
          public final void run()
          {
            // The track fields and infoLoaded keep the values from the previous successful load,
            // because this handler does not touch them.
            this.activity.removeDialog(DIALOG_READING_INFO);
            Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
          }
        }
}

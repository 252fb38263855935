/*
 * Binds the shared player screen to one playlist manager, which keeps the prefix, the load intent
 * and the current playlist in static methods. A per-item InfoLoadListener hands finished loads to
 * handleLoadResult. That method gives showLoadResult three new handlers: InfoCallback for returned
 * info, UntaggedTrackRunnable to show only the item's title and path, and ErrorToastRunnable on
 * failure. The info handlers fill the six track fields, rebuild the text, set showingTrackInfo and
 * open the track info dialog. The error handler only closes the reading dialog and shows a toast.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496250_d2aa128720_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_d2aa128720 extends PlayerActivity {
    /**
     * Written only by InfoLoadListener.onError; a later matching error replaces the earlier
     * message.
     */
    String loadErrorMessage;
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath;
    /**
     * Set true by both info handlers. ErrorToastRunnable leaves it as it was.
     */
    boolean showingTrackInfo;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_d2aa128720_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_d2aa128720_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_d2aa128720_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_d2aa128720_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * Each result gets its own handlers, so the fields are always filled from the item whose load
     * produced it.
     */
    static void handleLoadResult(Audioplayer_1588496250_d2aa128720 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    /**
     * Static wrappers with the activity passed in, called by the nested handler classes.
     */
    static void cancelTrackInfoRequest(Audioplayer_1588496250_d2aa128720 a) {
        a.endInfoRequest();
    }

    /**
     * Joins one infoLine per field in the order title, artist, album, genre, comment, path. All
     * six fields must be assigned first, or the previous track's values appear.
     */
    static void updateTrackInfo(Audioplayer_1588496250_d2aa128720 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.trackTitle)
                + a.infoLine(R.string.info_artist, a.trackArtist)
                + a.infoLine(R.string.info_album, a.trackAlbum)
                + a.infoLine(R.string.info_genre, a.trackGenre)
                + a.infoLine(R.string.info_comment, a.trackComment)
                + a.infoLine(R.string.info_path, a.trackPath));
    }

    static void refreshTrackView(Audioplayer_1588496250_d2aa128720 a) {
        a.refreshControls();
    }

    /**
     * Keeps the load error text for two codes on the player and hands the finished load result to the
     * player with its item.
     */
    static final class InfoLoadListener
      implements MediaSource.LoadListener
    {
      final Audioplayer_1588496250_d2aa128720 player;
      final AudioItem item;

      InfoLoadListener(Audioplayer_1588496250_d2aa128720 player, AudioItem item)
      {
        this.player = player;
        this.item = item;
      }

      @Override
      public final void onError(String message, int code)
      {
        // only the messages for codes -3 and -1 are kept
        if ((-3 == code) || (-1 == code))
          this.player.loadErrorMessage = message;
      }

      @Override
      public final void onLoaded(LoadResult result)
      {
        // Every result is passed on unfiltered; showLoadResult picks which handler runs.
        Audioplayer_1588496250_d2aa128720.handleLoadResult(this.player, this.item, result);
      }
    }

    /**
     * Bound to one player and one item through final fields, so an instance only serves the load
     * it was built for.
     */
    static final class InfoCallback
      implements TrackInfoCallback
    {
      final Audioplayer_1588496250_d2aa128720 player;
      final AudioItem item;

      InfoCallback(Audioplayer_1588496250_d2aa128720 player, AudioItem item)
      {
        this.player = player;
        this.item = item;
      }

      /**
       * Title and path always come from the item. Null info blanks artist, album and genre, and the
       * comment is always blank.
       */
      @Override
      public final void onTrackInfo(TrackInfo info)
      {
        // The reading dialog is closed and the request ended before any field is written.
        this.player.removeDialog(DIALOG_READING_INFO);
        Audioplayer_1588496250_d2aa128720.cancelTrackInfoRequest(this.player);
        this.player.trackTitle = this.item.title;
        if (info != null)
        {
          this.player.trackArtist = info.artist;
          this.player.trackAlbum = info.album;
          this.player.trackGenre = info.genre;
        }
        else
        {
          this.player.trackArtist = "";
          this.player.trackAlbum = "";
          this.player.trackGenre = "";
        }
        this.player.trackComment = "";
        // The path comes from the item on both the null and non-null branches.
        this.player.trackPath = this.item.path;
        Audioplayer_1588496250_d2aa128720.updateTrackInfo(this.player);
        // Set before showDialog(2), which comes last after all track fields are filled.
        this.player.showingTrackInfo = true;
        Audioplayer_1588496250_d2aa128720.refreshTrackView(this.player);
        this.player.showDialog(DIALOG_TRACK_INFO);
      }
    }

    /**
     * Fallback that fills the same fields as a null TrackInfo. Unlike InfoCallback, refreshTrackView runs before the
     * fields are set.
     */
    static final class UntaggedTrackRunnable
      implements Runnable
    {
      final Audioplayer_1588496250_d2aa128720 player;
      final AudioItem item;

      UntaggedTrackRunnable(Audioplayer_1588496250_d2aa128720 player, AudioItem item)
      {
        this.player = player;
        this.item = item;
      }

      @Override
      public final void run()
      {
        this.player.removeDialog(DIALOG_READING_INFO);
        Audioplayer_1588496250_d2aa128720.cancelTrackInfoRequest(this.player);
        // Runs before the fields are reset, so the refresh still sees the previous track's values.
        Audioplayer_1588496250_d2aa128720.refreshTrackView(this.player);
        this.player.trackTitle = this.item.title;
        this.player.trackArtist = "";
        this.player.trackAlbum = "";
        this.player.trackGenre = "";
        this.player.trackComment = "";
        this.player.trackPath = this.item.path;
        Audioplayer_1588496250_d2aa128720.updateTrackInfo(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(DIALOG_TRACK_INFO);
      }
    }

    /**
     * Unlike the info handlers, it never calls cancelTrackInfoRequest and changes neither the
     * track fields nor showingTrackInfo.
     */
    static final class ErrorToastRunnable
      implements Runnable
    {
      final Audioplayer_1588496250_d2aa128720 player;

      ErrorToastRunnable(Audioplayer_1588496250_d2aa128720 player)
      {
        this.player = player;
      }

      /**
       * Closes dialog 3 and shows a long toast.
       */
      @Override
      public final void run()
      {
        this.player.removeDialog(DIALOG_READING_INFO);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
      }
    }
}

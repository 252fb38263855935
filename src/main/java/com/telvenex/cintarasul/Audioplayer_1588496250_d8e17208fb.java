/*
 * Binds the shared player screen to the playlist state of
 * Audioplayer_1588496250_d8e17208fb_PlaylistManager and turns a finished track load into a
 * track-info dialog. createLoadListener gives each load its own InfoLoadListener, which holds the
 * activity and the item. Its onLoaded passes through handleLoadResult, which gives showLoadResult
 * three fresh handlers: InfoCallback, UntaggedTrackRunnable and ErrorToastRunnable. Both info
 * handlers overwrite all six info fields, rebuild the text through updateTrackInfo, set
 * infoDialogRequested and show the track-info dialog. The error handler only replaces the reading
 * dialog with a toast.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496250_d8e17208fb_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_d8e17208fb extends PlayerActivity {
    /**
     * Holds the message of the last load error whose code was no-source or unreadable; any other
     * code leaves the previous message in place.
     */
    String lastError;
    /**
     * Shared display state for the track-info dialog; each info handler writes all six before
     * updateTrackInfo reads them, so the text never mixes two items.
     */
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath;
    /**
     * Set to true by both info handlers just before the dialog is shown; nothing in this class
     * sets it back to false.
     */
    boolean infoDialogRequested;

    /**
     * The four overrides below send playlist naming, load intents and the current playlist to
     * static methods of the manager class, so this activity keeps no playlist of its own.
     */
    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_d8e17208fb_PlaylistManager.getNamePrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_d8e17208fb_PlaylistManager.createIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_d8e17208fb_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_d8e17208fb_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * New handlers are built for each result, each bound to this activity and item; showLoadResult
     * chooses which of them runs.
     */
    static void handleLoadResult(Audioplayer_1588496250_d8e17208fb a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    /**
     * Both info handlers call this right after removing the reading dialog, before they touch the
     * info fields.
     */
    static void cancelTrackInfoRequest(Audioplayer_1588496250_d8e17208fb a) {
        a.endInfoRequest();
    }

    /**
     * Builds one infoLine per field in the fixed order title, artist, album, year, comment, path,
     * and reads the fields at call time, so callers must assign them first.
     */
    static void updateTrackInfo(Audioplayer_1588496250_d8e17208fb a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_year, a.infoYear)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_path, a.infoPath));
    }

    static void refreshTrackView(Audioplayer_1588496250_d8e17208fb a) {
        a.refreshControls();
    }

    /**
     * Receives MediaSource events for one item and hands them back to the owning activity.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener {

      final Audioplayer_1588496250_d8e17208fb audioplayer;
      final AudioItem item;

      InfoLoadListener(Audioplayer_1588496250_d8e17208fb player, AudioItem audioitem)
      {
          audioplayer = player;
          item = audioitem;
      }

      @Override
      public final void onLoaded(LoadResult loadResult)
      {
          // The load result is forwarded to the player together with the item captured at
          // construction.
          Audioplayer_1588496250_d8e17208fb.handleLoadResult(audioplayer, item, loadResult);
      }

      @Override
      public final void onError(String message, int code)
      {
          // Only codes -3 and -1 record the message. Any other code is ignored.
          if(code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE)
              audioplayer.lastError = message;
      }
    }

    static final class InfoCallback implements TrackInfoCallback {

      final Audioplayer_1588496250_d8e17208fb audioplayer;
      final AudioItem item;

      InfoCallback(Audioplayer_1588496250_d8e17208fb player, AudioItem audioitem)
      {
         audioplayer = player;
         item = audioitem;
      }

      @Override
      public final void onTrackInfo(TrackInfo trackinfo)
      {
         // Dialog 3 is removed before dialog 2 is shown.
         audioplayer.removeDialog(DIALOG_READING_INFO);
         Audioplayer_1588496250_d8e17208fb.cancelTrackInfoRequest(audioplayer);
         // The title is taken from the item even when track info is present.
         audioplayer.infoTitle = item.title;
         // A null track info clears artist, album and year, so no values from an earlier item remain.
         if(trackinfo != null)
         {
             // These values are copied as they are, so a null artist in the track info stays null
             // here.
             audioplayer.infoArtist = trackinfo.artist;
             audioplayer.infoAlbum = trackinfo.album;
             audioplayer.infoYear = trackinfo.year;
         } else
         {
             audioplayer.infoArtist = "";
             audioplayer.infoAlbum = "";
             audioplayer.infoYear = "";
         }
         // The comment is always cleared, whatever the track info holds.
         audioplayer.infoComment = "";
         audioplayer.infoPath = item.path;
         Audioplayer_1588496250_d8e17208fb.updateTrackInfo(audioplayer);
         // The flag is set before showDialog(2).
         audioplayer.infoDialogRequested = true;
         // Here the controls are refreshed after the fields and the flag are set, whereas
         // UntaggedTrackRunnable refreshes before assigning them.
         Audioplayer_1588496250_d8e17208fb.refreshTrackView(audioplayer);
         audioplayer.showDialog(DIALOG_TRACK_INFO);
      }
    }

    static final class UntaggedTrackRunnable implements Runnable {

      final Audioplayer_1588496250_d8e17208fb audioplayer;
      final AudioItem item;

      UntaggedTrackRunnable(Audioplayer_1588496250_d8e17208fb player, AudioItem audioitem)
      {
          audioplayer = player;
          item = audioitem;
      }

      @Override
      public final void run()
      {
          // This has the same effect as the track-info callback with no info: only the title and path
          // come from the item.
          audioplayer.removeDialog(DIALOG_READING_INFO);
          Audioplayer_1588496250_d8e17208fb.cancelTrackInfoRequest(audioplayer);
          Audioplayer_1588496250_d8e17208fb.refreshTrackView(audioplayer);
          audioplayer.infoTitle = item.title;
          // Every other field is blanked so that the dialog shows nothing from an earlier item.
          audioplayer.infoArtist = "";
          audioplayer.infoAlbum = "";
          audioplayer.infoYear = "";
          audioplayer.infoComment = "";
          audioplayer.infoPath = item.path;
          Audioplayer_1588496250_d8e17208fb.updateTrackInfo(audioplayer);
          audioplayer.infoDialogRequested = true;
          audioplayer.showDialog(DIALOG_TRACK_INFO);
      }
    }

    /**
     * Leaves the info fields and the flag untouched, so they keep the values of the last item
     * shown.
     */
    static final class ErrorToastRunnable implements Runnable {

      final Audioplayer_1588496250_d8e17208fb audioplayer;

       ErrorToastRunnable(Audioplayer_1588496250_d8e17208fb player)
      {
          audioplayer = player;        
      }

      @Override
      public final void run()
      {
          audioplayer.removeDialog(DIALOG_READING_INFO);
          // Dialog 3 is removed first.
          Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
      }
    }
}

package com.telvenex.cintarasul;

/**
 * Fills the activity's track fields from the item and the optional track info, then swaps dialog 3
 * for dialog 2.
 */
final class Audioplayer_1588496250_42dc117964$17 implements TrackInfoCallback
    {
      final Audioplayer_1588496250_42dc117964 activity;
      final AudioItem item;

      Audioplayer_1588496250_42dc117964$17(Audioplayer_1588496250_42dc117964 paramAudioplayer_1588496250_42dc117964, AudioItem paramAudioItem)
      {
        this.activity = paramAudioplayer_1588496250_42dc117964;
        this.item = paramAudioItem;
      }

      @Override
      public final void onTrackInfo(TrackInfo paramTrackInfo)
      {
        this.activity.removeDialog(3);
        // Fields are cleared first so no values from the previous track remain.
        Audioplayer_1588496250_42dc117964.cancelTrackInfoRequest(this.activity);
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
        this.activity.lyrics = "";
        this.activity.path = this.item.path;
        Audioplayer_1588496250_42dc117964.applyTrackFields(this.activity);
        // Set before refreshTrackView, so the refresh sees the info as loaded.
        this.activity.infoLoaded = true;
        Audioplayer_1588496250_42dc117964.refreshTrackView(this.activity);
        this.activity.showDialog(2);
      }
    }

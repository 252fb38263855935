package com.telvenex.cintarasul;

/**
 * Fallback when there is no track info: only title and path come from the item, and the other
 * fields are empty.
 */
final class Audioplayer_1588496250_42dc117964$18 implements Runnable
    {
      final Audioplayer_1588496250_42dc117964 activity;
      final AudioItem item;

      Audioplayer_1588496250_42dc117964$18(Audioplayer_1588496250_42dc117964 paramAudioplayer_1588496250_42dc117964, AudioItem paramAudioItem)
      {
        this.activity = paramAudioplayer_1588496250_42dc117964;
        this.item = paramAudioItem;
      }

      @Override
      public final void run()
      {
        this.activity.removeDialog(3);
        Audioplayer_1588496250_42dc117964.cancelTrackInfoRequest(this.activity);
        // Unlike the TrackInfoCallback version, this refreshes before the fields are set and
        // before infoLoaded becomes true.
        Audioplayer_1588496250_42dc117964.refreshTrackView(this.activity);
        this.activity.title = this.item.title;
        this.activity.artist = "";
        this.activity.album = "";
        this.activity.genre = "";
        this.activity.lyrics = "";
        this.activity.path = this.item.path;
        Audioplayer_1588496250_42dc117964.applyTrackFields(this.activity);
        this.activity.infoLoaded = true;
        this.activity.showDialog(2);
      }
    }

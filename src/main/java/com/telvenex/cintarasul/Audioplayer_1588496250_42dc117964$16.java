package com.telvenex.cintarasul;

/**
 * Forwards load results to the activity and keeps an error message only for some error codes.
 */
final class Audioplayer_1588496250_42dc117964$16 implements MediaSource.LoadListener
    {
      final Audioplayer_1588496250_42dc117964 activity;
      final AudioItem item;

      Audioplayer_1588496250_42dc117964$16(Audioplayer_1588496250_42dc117964 paramAudioplayer_1588496250_42dc117964, AudioItem paramAudioItem)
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
        if ((code == -3) || (code == -1))
          this.activity.errorText = message;
      }
    }

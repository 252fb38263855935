package com.telvenex.cintarasul;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and tells the user the track info could not be read.
 */
final class Audioplayer_1588496250_42dc117964$19 implements Runnable
    {
      final Audioplayer_1588496250_42dc117964 activity;

      Audioplayer_1588496250_42dc117964$19(Audioplayer_1588496250_42dc117964 paramAudioplayer_1588496250_42dc117964)
      {
        this.activity = paramAudioplayer_1588496250_42dc117964;
      }

      @Override
      public final void run()
      {
        this.activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
      }
    }

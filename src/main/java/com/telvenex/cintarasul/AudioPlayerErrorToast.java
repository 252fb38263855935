package com.telvenex.cintarasul;

import android.widget.Toast;

final class AudioPlayerErrorToast implements Runnable {
   final AudioPlayer audioPlayer;

   AudioPlayerErrorToast(AudioPlayer audioPlayer) {
      this.audioPlayer = audioPlayer;
   }

   @Override
   public final void run() {
      // Removes dialog 3 before the toast is shown.
      this.audioPlayer.removeDialog(3);
      // The duration 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.audioPlayer, R.string.unable_to_get_track_info, 1).show();
   }
}

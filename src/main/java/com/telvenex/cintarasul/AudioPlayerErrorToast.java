/*
 * Closes the reading-info dialog on the owning AudioPlayer and shows a long toast saying track
 * info could not be read.
 */
package com.telvenex.cintarasul;

import android.widget.Toast;

final class AudioPlayerErrorToast implements Runnable {
   final AudioPlayer audioPlayer;

   AudioPlayerErrorToast(AudioPlayer audioPlayer) {
      this.audioPlayer = audioPlayer;
   }

   @Override
   public final void run() {
      this.audioPlayer.removeDialog(PlayerActivity.DIALOG_READING_INFO);
      // The player itself is the Context for the toast.
      Toast.makeText(this.audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}

/*
 * Runnable holding one player: when run, it removes the player's DIALOG_READING_INFO dialog and
 * shows a long toast saying the track info could not be got.
 */
package com.telvenex.cintarasul;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
  TrackInfoErrorRunnable(Audioplayer_1588496250_c806478a8e player) {
    this.player = player;
  }

  @Override
  public final void run() {
    player.removeDialog(PlayerActivity.DIALOG_READING_INFO);
    
    Toast errorToast = Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
    errorToast.show();
  }

  final Audioplayer_1588496250_c806478a8e player;
}

package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496250_d2aa128720$19
  implements Runnable
{
  final Audioplayer_1588496250_d2aa128720 player;

  Audioplayer_1588496250_d2aa128720$19(Audioplayer_1588496250_d2aa128720 player)
  {
    this.player = player;
  }

  /**
   * Closes dialog 3 and shows a long toast, since 1 is Toast.LENGTH_LONG.
   */
  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
  }
}

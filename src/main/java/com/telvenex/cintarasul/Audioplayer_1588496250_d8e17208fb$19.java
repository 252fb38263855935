package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496250_d8e17208fb$19 implements Runnable {

  final Audioplayer_1588496250_d8e17208fb audioplayer;

   Audioplayer_1588496250_d8e17208fb$19(Audioplayer_1588496250_d8e17208fb audioplayer_1588496250_d8e17208fb)
  {
      audioplayer = audioplayer_1588496250_d8e17208fb;        
  }
 
  @Override
  public final void run()
  {
      audioplayer.removeDialog(3);
      // Dialog 3 is removed first. A duration of 1 is Toast.LENGTH_LONG.
      Toast.makeText(audioplayer, R.string.unable_to_get_track_info, 1).show();
  }
}

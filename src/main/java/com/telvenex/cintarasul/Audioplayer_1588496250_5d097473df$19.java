package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496250_5d097473df$19 implements Runnable {
  final Audioplayer_1588496250_5d097473df activity;
  
  Audioplayer_1588496250_5d097473df$19(Audioplayer_1588496250_5d097473df activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    // Replaces dialog 3 with a toast instead of the info dialog. A duration of 1 is
    // Toast.LENGTH_LONG.
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}

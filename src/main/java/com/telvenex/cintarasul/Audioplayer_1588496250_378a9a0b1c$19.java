package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496250_378a9a0b1c$19 implements Runnable {

    final Audioplayer_1588496250_378a9a0b1c activity;
    
    Audioplayer_1588496250_378a9a0b1c$19(Audioplayer_1588496250_378a9a0b1c audioplayer_1588496250_378a9a0b1c) {
        activity = audioplayer_1588496250_378a9a0b1c;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows a long toast. No track fields are changed and dialog 2 is not
        // shown.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

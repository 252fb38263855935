package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496250_378a9a0b1c$19 implements Runnable {

    final Audioplayer_1588496250_378a9a0b1c this$0;
    
    Audioplayer_1588496250_378a9a0b1c$19(Audioplayer_1588496250_378a9a0b1c audioplayer_1588496250_378a9a0b1c) {
        this$0 = audioplayer_1588496250_378a9a0b1c;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows a long toast. No track fields are changed and dialog 2 is not
        // shown.
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

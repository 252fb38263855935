package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496250_a16e0798d1$19
        implements Runnable {
    final Audioplayer_1588496250_a16e0798d1 owner;

    Audioplayer_1588496250_a16e0798d1$19(Audioplayer_1588496250_a16e0798d1 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // 1 is Toast.LENGTH_LONG. Dialog 3 is removed first so it does not stay on screen.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1)
                .show();
    }
}

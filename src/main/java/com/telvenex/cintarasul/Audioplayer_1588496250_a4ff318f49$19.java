package com.telvenex.cintarasul;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a toast instead of the info dialog. Duration 1 is Toast.LENGTH_LONG.
 */
final class Audioplayer_1588496250_a4ff318f49$19 implements Runnable {
    final Audioplayer_1588496250_a4ff318f49 owner;

    Audioplayer_1588496250_a4ff318f49$19(final Audioplayer_1588496250_a4ff318f49 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}

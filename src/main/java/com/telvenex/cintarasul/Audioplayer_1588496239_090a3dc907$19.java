package com.telvenex.cintarasul;

import android.widget.Toast;

/**
 * Only removes dialog 3 and shows a long toast. No track fields or flags change.
 */
final class Audioplayer_1588496239_090a3dc907$19 implements Runnable {
    final Audioplayer_1588496239_090a3dc907 activity;

    Audioplayer_1588496239_090a3dc907$19(Audioplayer_1588496239_090a3dc907 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}

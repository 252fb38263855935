package com.telvenex.cintarasul;

import android.widget.Toast;

/**
 * Only removes dialog 3 and shows a long toast. No track fields or flags change.
 */
final class Audioplayer_1588496239_090a3dc907$19 implements Runnable {
    final Audioplayer_1588496239_090a3dc907 this$0;

    Audioplayer_1588496239_090a3dc907$19(Audioplayer_1588496239_090a3dc907 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}

package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496250_056b49f57b$19 implements Runnable {
    final /* synthetic */ Audioplayer_1588496250_056b49f57b activity;

    Audioplayer_1588496250_056b49f57b$19(Audioplayer_1588496250_056b49f57b audioplayer_1588496250_056b49f57b) {
        this.activity = audioplayer_1588496250_056b49f57b;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}

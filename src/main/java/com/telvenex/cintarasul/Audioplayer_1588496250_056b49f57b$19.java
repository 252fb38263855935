package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496250_056b49f57b$19 implements Runnable {
    final /* synthetic */ Audioplayer_1588496250_056b49f57b this$0;

    Audioplayer_1588496250_056b49f57b$19(Audioplayer_1588496250_056b49f57b audioplayer_1588496250_056b49f57b) {
        this.this$0 = audioplayer_1588496250_056b49f57b;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}

package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496239_f0f94cd745$19 implements Runnable
{
    final Audioplayer_1588496239_f0f94cd745 owner;

    Audioplayer_1588496239_f0f94cd745$19(final Audioplayer_1588496239_f0f94cd745 owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 2 is not opened on this path.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}

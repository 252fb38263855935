package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496250_b9977f5418$19 implements Runnable {

    @Override public final void run()
    {
        owner.removeDialog(3);

        // Closes dialog 3 and shows a toast instead. The 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1588496250_b9977f5418$19(Audioplayer_1588496250_b9977f5418 outer)
    {
        owner = outer;
    }

    final Audioplayer_1588496250_b9977f5418 owner;
}

package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496250_37129f5bef$19 implements Runnable {

	Audioplayer_1588496250_37129f5bef$19(Audioplayer_1588496250_37129f5bef activity)
    {
        super();
        owner = activity;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // The duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed before the message shows.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1588496250_37129f5bef owner;
}

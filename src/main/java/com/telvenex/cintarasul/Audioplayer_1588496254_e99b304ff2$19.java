package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496254_e99b304ff2$19
    implements Runnable
{

    @Override
    public final void run()
    {
        // Dialog 3 is closed and a toast is shown instead of the info dialog.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1588496254_e99b304ff2 owner;

    Audioplayer_1588496254_e99b304ff2$19(Audioplayer_1588496254_e99b304ff2 outer)
    {
        owner = outer;
    }
}

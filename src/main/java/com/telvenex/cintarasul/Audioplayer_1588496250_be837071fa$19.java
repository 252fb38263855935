package com.telvenex.cintarasul;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
final class Audioplayer_1588496250_be837071fa$19 implements Runnable
{
    final Audioplayer_1588496250_be837071fa activity;

    Audioplayer_1588496250_be837071fa$19(Audioplayer_1588496250_be837071fa activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

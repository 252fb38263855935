package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496231_438e08fa79$19 implements Runnable {

    final Audioplayer_1588496231_438e08fa79 activity;

    Audioplayer_1588496231_438e08fa79$19(Audioplayer_1588496231_438e08fa79 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The info dialog is not shown. The user sees only a long toast.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

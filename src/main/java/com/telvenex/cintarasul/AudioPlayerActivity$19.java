package com.telvenex.cintarasul;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast instead of the info dialog.
 */
final class AudioPlayerActivity$19 implements Runnable {
    final AudioPlayerActivity activity;

    AudioPlayerActivity$19(AudioPlayerActivity audioPlayerActivity) {
        this.activity = audioPlayerActivity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}

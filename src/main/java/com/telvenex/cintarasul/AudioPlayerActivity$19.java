package com.telvenex.cintarasul;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast instead of the info dialog.
 */
final class AudioPlayerActivity$19 implements Runnable {
    final AudioPlayerActivity this$0;

    AudioPlayerActivity$19(AudioPlayerActivity audioPlayerActivity) {
        this.this$0 = audioPlayerActivity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}

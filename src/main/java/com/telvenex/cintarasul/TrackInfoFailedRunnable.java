/*
 * After a failed track-info lookup, removes the reading-info dialog and shows a long toast with
 * unable_to_get_track_info, using the player as context.
 */
package com.telvenex.cintarasul;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
    
    final Audioplayer_1588496250_9e698d9f69 outer;

    TrackInfoFailedRunnable(Audioplayer_1588496250_9e698d9f69 audioPlayer) {
        outer = audioPlayer;
    }
    
    @Override
    public final void run() {
        outer.removeDialog(PlayerActivity.DIALOG_READING_INFO);
        Toast.makeText(
            outer, R.string.unable_to_get_track_info, 
            Toast.LENGTH_LONG
        ).show();
    }
}

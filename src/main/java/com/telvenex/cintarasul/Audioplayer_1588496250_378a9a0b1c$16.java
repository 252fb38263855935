package com.telvenex.cintarasul;

/**
 * Passes load results for one captured AudioItem back to the activity and keeps selected messages
 * in loadMessage.
 */
final class Audioplayer_1588496250_378a9a0b1c$16 implements MediaSource.LoadListener {

    final Audioplayer_1588496250_378a9a0b1c activity;
    final AudioItem item;
    
    Audioplayer_1588496250_378a9a0b1c$16(Audioplayer_1588496250_378a9a0b1c audioplayer_1588496250_378a9a0b1c, AudioItem audioitem) {
        activity = audioplayer_1588496250_378a9a0b1c;
        item = audioitem;
    }

    @Override
    public final void onLoaded(LoadResult loadresult) {
        Audioplayer_1588496250_378a9a0b1c.handleLoadResult(activity, item, loadresult);
    }

    // Keeps the message of the -3 and -1 codes
    @Override
    public final void onError(String message, int code) {
        // Messages with any other code are dropped.
        if(code == -3 || code == -1)
            activity.loadMessage = message;
    }
}

package com.telvenex.cintarasul;

/**
 * Passes load results for one captured AudioItem back to the activity and keeps selected messages
 * in loadMessage.
 */
final class Audioplayer_1588496250_378a9a0b1c$16 implements MediaSource.LoadListener {

    final Audioplayer_1588496250_378a9a0b1c this$0;
    final AudioItem val$a;
    
    Audioplayer_1588496250_378a9a0b1c$16(Audioplayer_1588496250_378a9a0b1c audioplayer_1588496250_378a9a0b1c, AudioItem audioitem) {
        this$0 = audioplayer_1588496250_378a9a0b1c;
        val$a = audioitem;
    }

    @Override
    public final void onLoaded(LoadResult loadresult) {
        Audioplayer_1588496250_378a9a0b1c.access$3300(this$0, val$a, loadresult);
    }

    // Keeps the message of the -3 and -1 codes
    @Override
    public final void onError(String s, int i) {
        // Messages with any other code are dropped.
        if(i == -3 || i == -1)
            this$0.loadMessage = s;
    }
}

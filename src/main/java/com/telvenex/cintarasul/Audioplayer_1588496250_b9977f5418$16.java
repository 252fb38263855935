package com.telvenex.cintarasul;

/**
 * Keeps the item the load was started for, so it can be passed back to the owner with the result.
 */
final class Audioplayer_1588496250_b9977f5418$16 implements MediaSource.LoadListener {

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1588496250_b9977f5418.handleLoadResult(this.owner, this.item, result);
    }

    Audioplayer_1588496250_b9977f5418$16(Audioplayer_1588496250_b9977f5418 outer, AudioItem item_p) {
        owner = outer;
        item = item_p;
    }

    final Audioplayer_1588496250_b9977f5418 owner;
    final AudioItem item;

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the failed id. Every other code is ignored.
        if (code == -3 || code == -1) {
            owner.loadErrorMessage = message;
        }
        return;
    }
}

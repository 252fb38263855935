package com.telvenex.cintarasul;

/**
 * Track-load listener bound to one item. The result is passed back to the owner together with that
 * item.
 */
final class Audioplayer_1588496250_a4ff318f49$16 implements MediaSource.LoadListener {
    final Audioplayer_1588496250_a4ff318f49 owner;
    final AudioItem item;

    Audioplayer_1588496250_a4ff318f49$16(final Audioplayer_1588496250_a4ff318f49 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(final LoadResult loadResult) {
        Audioplayer_1588496250_a4ff318f49.handleLoadResult(owner, item, loadResult);
    }

    @Override
    public final void onError(final String message, final int errorCode) {
        // Only these error codes keep their message
        if (errorCode == -3 || errorCode == -1)
            owner.lastErrorMessage = message;
    }
}

package com.telvenex.cintarasul;

/**
 * Load callback for one item. A successful result is handed to the owner along with the item.
 */
final class Audioplayer_1588496250_a16e0798d1$16
        implements MediaSource.LoadListener {
    final Audioplayer_1588496250_a16e0798d1 owner;
    final AudioItem item;

    Audioplayer_1588496250_a16e0798d1$16(Audioplayer_1588496250_a16e0798d1 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1588496250_a16e0798d1.handleLoadResult(owner, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 keep the message on the owner. Every other code is ignored.
        switch (code) {
            case -3:
            case -1:
                owner.loadErrorMessage = message;
                return;
        }
    }
}

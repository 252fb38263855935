package com.telvenex.cintarasul;

/**
 * Load listener for one audio item. Codes -3 and -1 store the message in loadErrorMessage; all other
 * codes are ignored.
 */
final class Audioplayer_1588496239_090a3dc907$16 implements MediaSource.LoadListener {
    final Audioplayer_1588496239_090a3dc907 activity;
    final AudioItem item;

    Audioplayer_1588496239_090a3dc907$16(Audioplayer_1588496239_090a3dc907 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onError(String message, int code) {
        if (code == -3 || code == -1) {
            this.activity.loadErrorMessage = message;
        }
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        Audioplayer_1588496239_090a3dc907.handleLoadResult(this.activity, this.item, loadResult);
    }
}

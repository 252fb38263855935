package com.telvenex.cintarasul;

/**
 * Result listener for loading the source of one audio item.
 */
final class Audioplayer_1588496250_056b49f57b$16 implements MediaSource.LoadListener {
    final /* synthetic */ Audioplayer_1588496250_056b49f57b activity;
    final /* synthetic */ AudioItem item;

    Audioplayer_1588496250_056b49f57b$16(Audioplayer_1588496250_056b49f57b audioplayer_1588496250_056b49f57b, AudioItem audioItem) {
        this.activity = audioplayer_1588496250_056b49f57b;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1588496250_056b49f57b.handleLoadResult(this.activity, this.item, result);
    }

    @Override
    public final void onError(String error, int errorCode) {
        // Only codes -3 and -1 store the message on the activity; other error codes are ignored.
        if (errorCode == -3 || errorCode == -1) {
            this.activity.errorMessage = error;
        }
    }
}

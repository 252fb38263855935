package com.telvenex.cintarasul;

/**
 * Download listener for one audio item. Statuses -3 and -1 store the URL in failedUrl; all other
 * statuses are ignored.
 */
final class Audioplayer_1588496239_090a3dc907$16 implements MediaSource.LoadListener {
    final Audioplayer_1588496239_090a3dc907 this$0;
    final AudioItem val$a;

    Audioplayer_1588496239_090a3dc907$16(Audioplayer_1588496239_090a3dc907 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$a = audioItem;
    }

    @Override
    public final void onError(String audioUrl, int status) {
        if (status == -3 || status == -1) {
            this.this$0.failedUrl = audioUrl;
        }
    }

    @Override
    public final void onLoaded(LoadResult downloadResult) {
        Audioplayer_1588496239_090a3dc907.access$3300(this.this$0, this.val$a, downloadResult);
    }
}

package com.telvenex.cintarasul;

/**
 * Load listener tied to one item. It keeps the message for status codes -3 and -1 and passes the
 * result on with that item.
 */
final class AudioPlayerActivity$16 implements MediaSource.LoadListener {
    final AudioPlayerActivity this$0;
    final AudioItem val$item;

    AudioPlayerActivity$16(AudioPlayerActivity audioPlayerActivity, AudioItem audioItem) {
        this.this$0 = audioPlayerActivity;
        this.val$item = audioItem;
    }

    @Override
    public final void onError(String str, int i) {
        if (i == -3 || i == -1) {
            this.this$0.loadErrorMessage = str;
        }
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        AudioPlayerActivity.access$3300(this.this$0, this.val$item, loadResult);
    }
}

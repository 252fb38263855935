package com.telvenex.cintarasul;

/**
 * Load listener tied to one item. It keeps the message for status codes -3 and -1 and passes the
 * result on with that item.
 */
final class AudioPlayerActivity$16 implements MediaSource.LoadListener {
    final AudioPlayerActivity activity;
    final AudioItem item;

    AudioPlayerActivity$16(AudioPlayerActivity audioPlayerActivity, AudioItem audioItem) {
        this.activity = audioPlayerActivity;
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
        AudioPlayerActivity.handleLoadResult(this.activity, this.item, loadResult);
    }
}

/*
 * Forwards one audio item's media-source load outcome to the player. Loaded results go to the
 * player's static handleLoadResult. Errors are only recorded when their code is listed below.
 */
package com.telvenex.cintarasul;

final class AudioSourceResultListener implements MediaSource.LoadListener {

    final AudioItem item;

    final Audioplayer_1588496250_9e698d9f69 outer;

    AudioSourceResultListener(Audioplayer_1588496250_9e698d9f69 audioPlayer, AudioItem audioItem) {
        outer = audioPlayer;
        item = audioItem;
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        Audioplayer_1588496250_9e698d9f69.handleLoadResult(outer, item, loadResult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only no-source and unreadable errors set loadErrorMessage on the player; any other code
        // is ignored.
        if (code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE) {
            outer.loadErrorMessage = message;
        }
    }
}

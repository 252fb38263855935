package com.telvenex.cintarasul;

/**
 * Forwards load callbacks for one AudioItem to the activity given at construction.
 */
final class Audioplayer_1588496231_438e08fa79$16 implements MediaSource.LoadListener {

 	final Audioplayer_1588496231_438e08fa79 activity;
 	final AudioItem item;

    Audioplayer_1588496231_438e08fa79$16(Audioplayer_1588496231_438e08fa79 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override		
    public final void onLoaded(LoadResult loadResult) {
        Audioplayer_1588496231_438e08fa79.handleLoadResult(activity, item, loadResult);
    }

    @Override
    public final void onError(String message, int errorCode) {
        /* Remember the message for these error codes. */
    	if (errorCode == -3 || errorCode == -1) {
    		// Only these two codes store the message. Any other code leaves loadErrorMessage
    		// unchanged.
    		activity.loadErrorMessage = message;
        }
    }
}

package com.telvenex.cintarasul;

/**
 * Binds one activity and audio item; loaded results are forwarded to the activity's
 * handleLoadResult.
 */
final class Audioplayer_1588496250_be837071fa$16 implements MediaSource.LoadListener
{
    final Audioplayer_1588496250_be837071fa activity;
    final AudioItem audioItem;

    Audioplayer_1588496250_be837071fa$16(Audioplayer_1588496250_be837071fa activity, AudioItem audioItem)
    {
        super();
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onLoaded(LoadResult loadResult)
    {
        Audioplayer_1588496250_be837071fa.handleLoadResult(activity, audioItem, loadResult);
    }

    @Override
    public final void onError(String message, int errorCode)
    {
        // Only codes -3 and -1 keep the message on the activity; any other error is dropped
        // silently.
        if (errorCode == -3 || errorCode == -1)
        {
            activity.errorMessage = message;
        }
    }
}

package com.telvenex.cintarasul;

/**
 * Bound to a single item, which is passed along with the load result.
 */
final class Audioplayer_1588496254_e99b304ff2$16 implements MediaSource.LoadListener
{

    @Override
    public final void onLoaded(LoadResult loadresult)
    {
        Audioplayer_1588496254_e99b304ff2.handleLoadResult(owner, item, loadresult);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 store the message on the owner. Any other code is dropped.
        if(code == -3 || code == -1)
            owner.loadErrorMessage = message;
    }

    final Audioplayer_1588496254_e99b304ff2 owner;
    final AudioItem item;

    Audioplayer_1588496254_e99b304ff2$16(Audioplayer_1588496254_e99b304ff2 outer, AudioItem item)
    {
        owner = outer;
        this.item = item;
    }
}

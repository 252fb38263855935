package com.telvenex.cintarasul;

/**
 * Load callback for one AudioItem. It hands the result to the owning activity and may record a
 * resolved path.
 */
final class Audioplayer_1588496250_37129f5bef$16 implements MediaSource.LoadListener {

	Audioplayer_1588496250_37129f5bef$16(Audioplayer_1588496250_37129f5bef activity, AudioItem audioitem)
    {
        super();
        owner = activity;
        item = audioitem;
    }

    @Override
    public final void onLoaded(LoadResult result)
    {
        Audioplayer_1588496250_37129f5bef.handleLoadResult(owner, item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 update loadErrorMessage. Other values leave it
        // unchanged.
        if(code == -3 || code == -1)
            owner.loadErrorMessage = message;
    }

    final Audioplayer_1588496250_37129f5bef owner;
    final AudioItem item;
}

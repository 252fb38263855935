package com.telvenex.cintarasul;

final class Audioplayer_1588496239_f0f94cd745$16 implements MediaSource.LoadListener
{
    final Audioplayer_1588496239_f0f94cd745 owner;
    final AudioItem                item;

    Audioplayer_1588496239_f0f94cd745$16(final Audioplayer_1588496239_f0f94cd745 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only codes -3 and -1 store the message. Any other code is ignored here.
        if (code == -3 || code == -1) {
            this.owner.loadErrorMessage = message;
        }
    }
    
    @Override
    public final void onLoaded(final LoadResult loadResult) {
        // Passes the result on together with the item it was requested for.
        Audioplayer_1588496239_f0f94cd745.handleLoadResult(this.owner, this.item, loadResult);
    }
}

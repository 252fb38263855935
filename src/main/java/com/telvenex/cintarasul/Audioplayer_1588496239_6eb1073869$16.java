package com.telvenex.cintarasul;

/**
 * Load listener bound to one AudioItem. Completion is forwarded to the owner together with that
 * item.
 */
final class Audioplayer_1588496239_6eb1073869$16 implements MediaSource.LoadListener {
	
	final Audioplayer_1588496239_6eb1073869 owner;
	final AudioItem item;

	Audioplayer_1588496239_6eb1073869$16(Audioplayer_1588496239_6eb1073869 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
    
	@Override
	public final void onLoaded(LoadResult loadResult) {

    	Audioplayer_1588496239_6eb1073869.handleLoadResult(owner, item, loadResult);
	}

    @Override
	public final void onError(String message, int code) {
		
		// Only codes -3 and -1 store the message text in audioLoadError; other codes are ignored.
		if (code == -3 || code == -1) {
			owner.audioLoadError = message;
		}
    }
}

package com.telvenex.cintarasul;

final class AudioSourceLoadListener implements MediaSource.LoadListener {
	final Audioplayer_1588496254_8f740009a8 owner;
	final AudioItem item;
	
	AudioSourceLoadListener(Audioplayer_1588496254_8f740009a8 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onLoaded(LoadResult result) {
		owner.onLoaded(item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// remember the message for these error codes
		if (code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE) {
			// Only error codes -3 and -1 record the message. Any other code leaves loadErrorMessage as it
			// was.
			owner.loadErrorMessage = message;
		}
	}
}

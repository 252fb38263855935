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
	public final void onError(String url, int taskId) {
		// remember the URL that could not be loaded for these error codes
		if (taskId == -3 || taskId == -1) {
			// Only error codes -3 and -1 record the URL. Any other code leaves lastFailedUrl as it
			// was.
			owner.lastFailedUrl = url;
		}
	}
}

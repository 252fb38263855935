package com.telvenex.cintarasul;

final class Audioplayer_1588496250_7e3226a3f8$16 implements MediaSource.LoadListener  { 
	final Audioplayer_1588496250_7e3226a3f8 owner;
	final AudioItem item;
	
	Audioplayer_1588496250_7e3226a3f8$16(Audioplayer_1588496250_7e3226a3f8 activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		// The result is handed back to the owning activity together with the item this listener
		// was created for.
		Audioplayer_1588496250_7e3226a3f8.handleLoadResult(owner, item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 record the message. Every other error code is ignored here.
		if (code == -3 || code == -1) {
			owner.errorMessage = message;
		}
	}
}

package com.telvenex.cintarasul;

final class Audioplayer_1588496254_6f2dca0ebe$16 implements MediaSource.LoadListener {
	final Audioplayer_1588496254_6f2dca0ebe owner;
	final AudioItem item;
	Audioplayer_1588496254_6f2dca0ebe$16(Audioplayer_1588496254_6f2dca0ebe audioplayer_1588496254_6f2dca0ebe, AudioItem audioItem) {
		owner = audioplayer_1588496254_6f2dca0ebe;
		item = audioItem;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		// Hands the result on together with the item captured when this listener was built.
		Audioplayer_1588496254_6f2dca0ebe.handleLoadResult(owner, item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only stream types -3 and -1 record the warning URI. Other values are ignored.
		if (code == -3 || code == -1) {
			owner.loadErrorMessage = message;
		}
	}
}

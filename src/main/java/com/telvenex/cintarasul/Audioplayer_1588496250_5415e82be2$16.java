package com.telvenex.cintarasul;

final class Audioplayer_1588496250_5415e82be2$16 implements MediaSource.LoadListener {

	final Audioplayer_1588496250_5415e82be2 outer;
	final AudioItem item;

	Audioplayer_1588496250_5415e82be2$16(Audioplayer_1588496250_5415e82be2 activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		Audioplayer_1588496250_5415e82be2.handleLoadResult(outer, item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 record the message in loadErrorMessage. Other error codes are ignored
		// here.
		if (code == -3 || code == -1) {
			outer.loadErrorMessage = message;
		}
	}
}

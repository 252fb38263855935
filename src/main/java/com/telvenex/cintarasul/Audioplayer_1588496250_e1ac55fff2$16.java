package com.telvenex.cintarasul;

final class Audioplayer_1588496250_e1ac55fff2$16 implements MediaSource.LoadListener {
	final Audioplayer_1588496250_e1ac55fff2 activity;
	final AudioItem item;

	Audioplayer_1588496250_e1ac55fff2$16(Audioplayer_1588496250_e1ac55fff2 audioplayer, AudioItem audioItem) {
		this.activity = audioplayer;
		this.item = audioItem;
	}

	@Override
	public final void onLoaded(LoadResult loadResult) {
		Audioplayer_1588496250_e1ac55fff2.handleLoadResult(this.activity, this.item, loadResult);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 store the message on the activity; other errors are dropped.
		if (-3 == code || -1 == code) {
			this.activity.loadErrorMessage = message;
		}
	}
}

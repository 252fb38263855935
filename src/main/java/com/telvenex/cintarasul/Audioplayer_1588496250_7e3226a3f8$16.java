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
		Audioplayer_1588496250_7e3226a3f8.access$3300(owner, item, result);
	}

	@Override
	public final void onError(String err_msg, int status) {
		// Only statuses -3 and -1 record the message. Every other error status is ignored here.
		if (status == -3 || status == -1) {
			owner.errorMessage = err_msg;
		}
	}
}

package com.telvenex.cintarasul;

final class Audioplayer_1588496250_7e3226a3f8$18 implements Runnable { 
	final Audioplayer_1588496250_7e3226a3f8 owner;
	final AudioItem item;
	
	Audioplayer_1588496250_7e3226a3f8$18(Audioplayer_1588496250_7e3226a3f8 activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1588496250_7e3226a3f8.cancelTrackInfoRequest(owner);
		Audioplayer_1588496250_7e3226a3f8.refreshTrackView(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoUrl = item.url;
		Audioplayer_1588496250_7e3226a3f8.updateTrackInfo(owner);
		// Set before showDialog, like the callback in InfoCallback, so the flag is already true when the
		// dialog appears.
		owner.trackInfoShown = true;
		owner.showDialog(2);
   }
}

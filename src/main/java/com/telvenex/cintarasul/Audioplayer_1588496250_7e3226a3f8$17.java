package com.telvenex.cintarasul;

final class Audioplayer_1588496250_7e3226a3f8$17 implements TrackInfoCallback  { 
	final Audioplayer_1588496250_7e3226a3f8 owner;
	final AudioItem item;
	
	Audioplayer_1588496250_7e3226a3f8$17(Audioplayer_1588496250_7e3226a3f8 activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown, so only one of them is up at a time.
		owner.removeDialog(3);
		Audioplayer_1588496250_7e3226a3f8.cancelTrackInfoRequest(owner);
		owner.infoTitle = item.title;
		// A null info still shows the dialog, with blank artist, album and year. The title and URL
		// always come from the item.
		if (info != null) {
			owner.infoArtist = info.artist;
			owner.infoAlbum = info.album;
			owner.infoYear = info.year;
		}
		else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		// The comment is always cleared, so no text from a previous track remains.
		owner.infoComment = "";
		owner.infoUrl = item.url;
		Audioplayer_1588496250_7e3226a3f8.updateTrackInfo(owner);
		owner.trackInfoShown = true;
		Audioplayer_1588496250_7e3226a3f8.refreshTrackView(owner);
		owner.showDialog(2);
   }
}

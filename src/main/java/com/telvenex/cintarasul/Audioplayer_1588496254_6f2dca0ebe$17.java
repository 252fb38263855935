package com.telvenex.cintarasul;

final class Audioplayer_1588496254_6f2dca0ebe$17 implements TrackInfoCallback {
	final Audioplayer_1588496254_6f2dca0ebe owner;
	final AudioItem item;
	
	Audioplayer_1588496254_6f2dca0ebe$17(Audioplayer_1588496254_6f2dca0ebe audioplayer_1588496254_6f2dca0ebe, AudioItem audioItem) {
		owner = audioplayer_1588496254_6f2dca0ebe;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		owner.removeDialog(3);
		Audioplayer_1588496254_6f2dca0ebe.cancelTrackInfoRequest(owner);
		
		owner.infoTitle = item.title;
		
		// With no track info, the fields are blanked so nothing from a previous item stays on
		// show.
		if (trackinfo != null) {
			owner.infoArtist = trackinfo.artist;
			owner.infoAlbum = trackinfo.album;
			owner.infoGenre = trackinfo.genre;
		}
		else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}

		// Comment is always cleared, even when track info exists.
		owner.infoComment = "";
		owner.infoPath = item.path;
		Audioplayer_1588496254_6f2dca0ebe.updateTrackInfo(owner);
		// Set before refreshTrackView and showDialog(2) run.
		owner.infoRequested = true;
		Audioplayer_1588496254_6f2dca0ebe.refreshTrackView(owner);
		owner.showDialog(2);
	}
}

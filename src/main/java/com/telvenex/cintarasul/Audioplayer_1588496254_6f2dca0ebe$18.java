package com.telvenex.cintarasul;

final class Audioplayer_1588496254_6f2dca0ebe$18 implements Runnable {
	final Audioplayer_1588496254_6f2dca0ebe owner;
	final AudioItem item;

	Audioplayer_1588496254_6f2dca0ebe$18(Audioplayer_1588496254_6f2dca0ebe audioplayer_1588496254_6f2dca0ebe, AudioItem audioItem) {
		owner = audioplayer_1588496254_6f2dca0ebe;
		item = audioItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1588496254_6f2dca0ebe.cancelTrackInfoRequest(owner);
		// Here refreshTrackView runs before the info fields are filled, unlike the track-info callback.
		Audioplayer_1588496254_6f2dca0ebe.refreshTrackView(owner);
		owner.infoTitle = item.title;
		// No track info is available on this path, so everything but title and path is blank.
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoPath = item.path;
		Audioplayer_1588496254_6f2dca0ebe.updateTrackInfo(owner);
		owner.infoRequested = true;
		owner.showDialog(2);
	}
}

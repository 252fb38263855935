package com.telvenex.cintarasul;

final class Audioplayer_1588496250_5415e82be2$17 implements TrackInfoCallback {

	final Audioplayer_1588496250_5415e82be2 outer;
	final AudioItem item;

	Audioplayer_1588496250_5415e82be2$17(Audioplayer_1588496250_5415e82be2 activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		Audioplayer_1588496250_5415e82be2.cancelTrackInfoRequest(outer);
		outer.infoTitle = item.title;
		if (info != null) {
			outer.infoArtist = info.artist;
			outer.infoAlbum = info.album;
			outer.infoGenre = info.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoPath = item.path;
		Audioplayer_1588496250_5415e82be2.updateTrackInfo(outer);
		outer.infoDialogRequested = true;
		Audioplayer_1588496250_5415e82be2.refreshTrackView(outer);
		outer.showDialog(2);
	}
}

package com.telvenex.cintarasul;

final class Audioplayer_1588496250_5415e82be2$18 implements Runnable {

	final Audioplayer_1588496250_5415e82be2 outer;
	final AudioItem item;

	Audioplayer_1588496250_5415e82be2$18(Audioplayer_1588496250_5415e82be2 activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1588496250_5415e82be2.cancelTrackInfoRequest(outer);
		Audioplayer_1588496250_5415e82be2.refreshTrackView(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoPath = item.path;
		Audioplayer_1588496250_5415e82be2.updateTrackInfo(outer);
		outer.infoDialogRequested = true;
		outer.showDialog(2);
	}
}

package com.telvenex.cintarasul;

/**
 * Title-and-path fallback: artist, album, year and comment are cleared before dialog 2 is shown.
 */
final class Audioplayer_1588496250_45e7af8157$18 implements Runnable
{

	Audioplayer_1588496250_45e7af8157$18(Audioplayer_1588496250_45e7af8157 activity, AudioItem audioitem) {
		owner = activity;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Audioplayer_1588496250_45e7af8157.cancelTrackInfoRequest(owner);
		Audioplayer_1588496250_45e7af8157.refreshTrackView(owner);
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackYear = "";
		owner.trackComment = "";
		owner.trackPath = item.path;
		Audioplayer_1588496250_45e7af8157.updateTrackInfo(owner);
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}

	final Audioplayer_1588496250_45e7af8157 owner;
	final AudioItem item;
}

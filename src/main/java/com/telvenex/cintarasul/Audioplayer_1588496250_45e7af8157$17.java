package com.telvenex.cintarasul;

/**
 * Fills the owner's track fields from the result and shows dialog 2.
 */
final class Audioplayer_1588496250_45e7af8157$17 implements TrackInfoCallback
{

	Audioplayer_1588496250_45e7af8157$17(Audioplayer_1588496250_45e7af8157 activity, AudioItem audioitem) {
		owner = activity;
		item = audioitem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		owner.removeDialog(3);
		Audioplayer_1588496250_45e7af8157.cancelTrackInfoRequest(owner);
		owner.trackTitle = item.title;
		// A null result leaves artist, album and year as empty strings. The comment is always
		// cleared.
		if (trackinfo != null)
		{
			owner.trackArtist = trackinfo.artist;
			owner.trackAlbum = trackinfo.album;
			owner.trackYear = trackinfo.year;
		} else
		{
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackYear = "";
		}
		owner.trackComment = "";
		owner.trackPath = item.path;
		Audioplayer_1588496250_45e7af8157.updateTrackInfo(owner);
		owner.trackInfoReady = true;
		// Here refreshTrackView runs after trackInfoReady is set. The title-only runnable calls it
		// before.
		Audioplayer_1588496250_45e7af8157.refreshTrackView(owner);
		owner.showDialog(2);
	}
	final Audioplayer_1588496250_45e7af8157 owner;
	final AudioItem item;
}

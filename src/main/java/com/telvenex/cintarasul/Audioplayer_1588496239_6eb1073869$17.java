package com.telvenex.cintarasul;

/**
 * Closes dialog 3, fills the owner's track-edit fields and then opens dialog 2.
 */
final class Audioplayer_1588496239_6eb1073869$17 implements TrackInfoCallback {
	final Audioplayer_1588496239_6eb1073869 owner;
	final AudioItem item;

	Audioplayer_1588496239_6eb1073869$17(Audioplayer_1588496239_6eb1073869 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {

		owner.removeDialog(3);
		Audioplayer_1588496239_6eb1073869.cancelTrackInfoRequest(owner);

		owner.editTrackLocation = item.location;
		// Null info leaves title, artist and album as empty strings rather than null. Location and
		// type always come from the item.
		if (trackInfo != null) {
			owner.editTrackTitle = trackInfo.title;
			owner.editTrackArtist = trackInfo.artist;
			owner.editTrackAlbum = trackInfo.album;
		} else {
			owner.editTrackTitle = "";
			owner.editTrackArtist = "";
			owner.editTrackAlbum = "";
		}
		owner.editTrackDescription = "";
		owner.editTrackType = item.type;
		Audioplayer_1588496239_6eb1073869.updateTrackInfo(owner);
		owner.editingTrack = true;
		Audioplayer_1588496239_6eb1073869.refreshTrackView(owner);
		owner.showDialog(2);
	}
}

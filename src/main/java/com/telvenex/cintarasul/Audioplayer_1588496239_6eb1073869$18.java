package com.telvenex.cintarasul;

/**
 * Same edit setup as the null-info case in InfoCallback, except refreshTrackView runs before the fields are
 * filled rather than after editingTrack is set.
 */
final class Audioplayer_1588496239_6eb1073869$18 implements Runnable {
	final Audioplayer_1588496239_6eb1073869 owner;
	final AudioItem item;

	Audioplayer_1588496239_6eb1073869$18(Audioplayer_1588496239_6eb1073869 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1588496239_6eb1073869.cancelTrackInfoRequest(owner);
		Audioplayer_1588496239_6eb1073869.refreshTrackView(owner);
		
		owner.editTrackLocation = item.location;
		owner.editTrackTitle = "";
		owner.editTrackArtist = "";
		owner.editTrackAlbum = "";
		owner.editTrackDescription = "";
		owner.editTrackType = item.type;
		Audioplayer_1588496239_6eb1073869.updateTrackInfo(owner);
		owner.editingTrack = true;

		owner.showDialog(2);	
	}
}

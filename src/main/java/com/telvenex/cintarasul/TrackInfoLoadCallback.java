package com.telvenex.cintarasul;

final class TrackInfoLoadCallback implements TrackInfoCallback {
	final Audioplayer_1588496254_8f740009a8 owner;
	final AudioItem item;
	
	TrackInfoLoadCallback(Audioplayer_1588496254_8f740009a8 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// remove the dialog
		owner.removeDialog(PlayerActivity.DIALOG_READING_INFO);
		
		// end the info request
		owner.cancelTrackInfoRequest();
		
		// get track properties
		owner.infoTitle = item.title;
		// A null trackInfo still shows the popup, with artist, album and year empty. The comment
		// is always empty, and title and path come from the item.
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoYear = trackInfo.year;
		}
		else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		owner.infoComment = "";
		owner.infoPath = item.path;
		
		owner.updateInfoDialog();
		
		// set flag for info popup shown
		owner.infoShown = true;
		
		// refresh the track rows
		owner.refreshTrackView();
		
		// display info pop-up window
		owner.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
	}
}

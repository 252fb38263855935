package com.telvenex.cintarasul;

/**
 * Shows the same info popup as TrackInfoLoadCallback but without track details. Only title and
 * path come from the item, and every other field is empty.
 */
final class TrackInfoFallbackRunnable implements Runnable {
	final Audioplayer_1588496254_8f740009a8 owner;
	final AudioItem item;
	
	TrackInfoFallbackRunnable(Audioplayer_1588496254_8f740009a8 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// remove the dialog
		owner.removeDialog(PlayerActivity.DIALOG_READING_INFO);
		
		// end the info request
		owner.cancelTrackInfoRequest();
		
		// refresh the track rows
		owner.refreshTrackView();

		// get track properties
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoPath = item.path;
		// update information in info popup window
		owner.updateInfoDialog();
		// set flag for info popup shown
		owner.infoShown = true;
		// display info pop-up dialog
		owner.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
	}
}

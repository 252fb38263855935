/*
 * When track info cannot be read, closes the owner's reading-info dialog and then shows a long
 * error toast.
 */
package com.telvenex.cintarasul;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable implements Runnable {
	/**
	 * The activity whose dialog is removed; it is also the context for the toast.
	 */
	final Audioplayer_1588496254_8f740009a8 owner;
	
	TrackInfoErrorToastRunnable(Audioplayer_1588496254_8f740009a8 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		// remove the dialog
		owner.removeDialog(PlayerActivity.DIALOG_READING_INFO);
		
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

package com.telvenex.cintarasul;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast instead of opening the track editor.
 */
final class Audioplayer_1588496239_6eb1073869$19 implements Runnable {
	final Audioplayer_1588496239_6eb1073869 owner;

	Audioplayer_1588496239_6eb1073869$19(Audioplayer_1588496239_6eb1073869 owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

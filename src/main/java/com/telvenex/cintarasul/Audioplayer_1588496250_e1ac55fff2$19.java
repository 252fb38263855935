package com.telvenex.cintarasul;

import android.widget.Toast;

/**
 * Shows a toast in place of dialog 2 after removing dialog 3.
 */
final class Audioplayer_1588496250_e1ac55fff2$19 implements Runnable{
	Audioplayer_1588496250_e1ac55fff2$19(Audioplayer_1588496250_e1ac55fff2 audioplayer) {
		this.activity = audioplayer;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
	}
	
	final Audioplayer_1588496250_e1ac55fff2 activity;
}

package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496250_5415e82be2$19 implements Runnable {

	final Audioplayer_1588496250_5415e82be2 outer;

	Audioplayer_1588496250_5415e82be2$19(Audioplayer_1588496250_5415e82be2 activity) {
		outer = activity;
	}

	@Override
	public final void run() {
		// Closes dialog 3 and shows a long toast instead of the info dialog.
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}

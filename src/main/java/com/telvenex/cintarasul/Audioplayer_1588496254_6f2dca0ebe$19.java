package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496254_6f2dca0ebe$19 implements Runnable {
	final Audioplayer_1588496254_6f2dca0ebe owner;

	Audioplayer_1588496254_6f2dca0ebe$19(Audioplayer_1588496254_6f2dca0ebe audioplayer_1588496254_6f2dca0ebe) {
		owner = audioplayer_1588496254_6f2dca0ebe;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first so it is not left open behind
		// the message.
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}
}

package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496250_7e3226a3f8$19 implements Runnable { 
	final Audioplayer_1588496250_7e3226a3f8 owner;
	
	Audioplayer_1588496250_7e3226a3f8$19(Audioplayer_1588496250_7e3226a3f8 activity) {
		owner = activity;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		// A duration of 1 equals Toast.LENGTH_LONG.
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}

}

package com.telvenex.cintarasul;

import android.widget.Toast;

/**
 * Only dismisses dialog 3 and shows a toast. The track fields are left untouched and dialog 2 is
 * not shown.
 */
final class Audioplayer_1588496250_45e7af8157$19 implements Runnable
{

	Audioplayer_1588496250_45e7af8157$19(Audioplayer_1588496250_45e7af8157 activity) {
		owner = activity;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1588496250_45e7af8157 owner;
}

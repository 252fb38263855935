package com.telvenex.cintarasul;

import android.widget.Toast;

final class Audioplayer_1588496250_242c9c4f83$19 implements Runnable
{
	final Audioplayer_1588496250_242c9c4f83 player;

	Audioplayer_1588496250_242c9c4f83$19(Audioplayer_1588496250_242c9c4f83 player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		Toast.makeText(
			player,
			R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}

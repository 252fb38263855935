package com.telvenex.cintarasul;

/**
 * Forwards loaded media info to the player. Only error types -3 and -1 record their message; all
 * others are ignored.
 */
final class Audioplayer_1588496250_242c9c4f83$16 implements MediaSource.LoadListener
{
	Audioplayer_1588496250_242c9c4f83$16
	(Audioplayer_1588496250_242c9c4f83 player, com.telvenex.cintarasul.AudioItem audio_item)
	{
		this.player = player;
		this.item = audio_item;
	}

	final Audioplayer_1588496250_242c9c4f83 player;

	final com.telvenex.cintarasul.AudioItem item;

	@Override
	public final void onLoaded(LoadResult result)
	{
		player.handleLoadResult(item, result);
	}

	@Override
	public final void onError(String message, int errorType)
	{
		if (errorType == -3 || errorType == -1)
		{
			player.lastErrorMessage = message;
		}
	}
}

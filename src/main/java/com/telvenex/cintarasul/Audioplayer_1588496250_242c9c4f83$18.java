package com.telvenex.cintarasul;

final class Audioplayer_1588496250_242c9c4f83$18 implements Runnable
{
	final Audioplayer_1588496250_242c9c4f83 player;

	final com.telvenex.cintarasul.AudioItem item;

	Audioplayer_1588496250_242c9c4f83$18(Audioplayer_1588496250_242c9c4f83 player, com.telvenex.cintarasul.AudioItem audio_item)
	{
		this.player = player;
		this.item = audio_item;
	}

	/**
	 * These are the same steps as the track-info callback with no track info. Here updateControls
	 * runs before isPlaying becomes true.
	 */
	@Override
	public final void run()
	{
		player.removeDialog(3);
		player.cancelTrackInfoRequest();
		player.updateControls();
		player.audioTitle_16 = item.title;
		player.audioArtist_16 = "";
		player.audioPeriod_16 = "";
		player.audioAlbum_16 = "";
		player.audioAuthor_16 = "";
		player.audioDuration_16 = item.duration;
		player.updateMetadata();
		player.isPlaying = true;
		player.showDialog(2);
	}
}

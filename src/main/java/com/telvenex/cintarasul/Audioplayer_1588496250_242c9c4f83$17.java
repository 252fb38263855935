package com.telvenex.cintarasul;

final class Audioplayer_1588496250_242c9c4f83$17 implements TrackInfoCallback
{
	final Audioplayer_1588496250_242c9c4f83 player;

	final com.telvenex.cintarasul.AudioItem item;

	Audioplayer_1588496250_242c9c4f83$17(Audioplayer_1588496250_242c9c4f83 player, com.telvenex.cintarasul.AudioItem audio_item)
	{
		this.player = player;
		this.item = audio_item;
	}

	/**
	 * Artist, period and album fall back to empty strings when track_info is null, and the author
	 * is always cleared. isPlaying is set after updateMetadata and before updateControls.
	 */
	@Override
	public final void onTrackInfo(TrackInfo track_info)
	{
		player.removeDialog(3);
		player.cancelTrackInfoRequest();
		player.audioTitle_16 = item.title;
		if (track_info != null)
		{
			player.audioArtist_16 = track_info.artist;
			player.audioPeriod_16 = track_info.period;
			player.audioAlbum_16 = track_info.album;
		} else
		{
			player.audioArtist_16 = "";
			player.audioPeriod_16 = "";
			player.audioAlbum_16 = "";
		}
		player.audioAuthor_16 = "";
		player.audioDuration_16 = item.duration;
		player.updateMetadata();
		player.isPlaying = true;
		player.updateControls();
		player.showDialog(2);
	}
}

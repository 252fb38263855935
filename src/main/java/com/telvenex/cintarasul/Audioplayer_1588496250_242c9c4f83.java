/*
 * Gives a PlayerActivity the playlist kept by Audioplayer_1588496250_242c9c4f83_PlaylistManager
 * and renders the details of a loaded AudioItem. The playlist overrides forward to the manager's
 * static getPrefix, getPlaylist and setPlaylist, so no playlist state lives in the activity. Each
 * load is watched by an InfoLoadListener holding its item; onLoaded calls handleLoadResult, which
 * passes showLoadResult one track-info callback and two runnables for that item. Both handlers
 * that open DIALOG_TRACK_INFO overwrite the six audio*_16 fields, render them through
 * updateMetadata and set isPlaying. The error runnable only closes DIALOG_READING_INFO and shows a
 * toast.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496250_242c9c4f83_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_242c9c4f83 extends PlayerActivity {
    /**
     * Starts as null, and in this class only InfoLoadListener.onError writes it.
     */
    String lastErrorMessage;
    /**
     * Rendered by updateMetadata. Title and duration always come from the AudioItem, while artist,
     * period and album come from the TrackInfo when there is one.
     */
    String audioTitle_16, audioArtist_16, audioPeriod_16,
            audioAlbum_16, audioAuthor_16, audioDuration_16;
    /**
     * Set to true, together with the metadata, by both handlers that open DIALOG_TRACK_INFO;
     * nothing in this class sets it to false.
     */
    boolean isPlaying;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_242c9c4f83_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_242c9c4f83_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_242c9c4f83_PlaylistManager.getPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_242c9c4f83_PlaylistManager.setPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * An instance method, so the listener calls it on its stored player. It builds one handler of
     * each kind for the same item.
     */
    void handleLoadResult(AudioItem item, LoadResult result) {
        showLoadResult(result, new InfoCallback(this, item),
                new UntaggedTrackRunnable(this, item),
                new ErrorToastRunnable(this));
    }

    /**
     * Both success handlers call it right after removing DIALOG_READING_INFO.
     */
    void cancelTrackInfoRequest() {
        endInfoRequest();
    }

    /**
     * Renders six infoLine results in the order title, artist, period, album, author, duration.
     * For a null TrackInfo on an item titled Song with duration 3:20, it receives Song, four empty
     * strings and 3:20.
     */
    void updateMetadata() {
        setInfoText(infoLine(R.string.info_title, audioTitle_16)
                + infoLine(R.string.info_artist, audioArtist_16)
                + infoLine(R.string.info_period, audioPeriod_16)
                + infoLine(R.string.info_album, audioAlbum_16)
                + infoLine(R.string.info_author, audioAuthor_16)
                + infoLine(R.string.info_duration, audioDuration_16));
    }

    /**
     * Only forwards to refreshControls.
     */
    void updateControls() {
        refreshControls();
    }

    /**
     * Forwards loaded media info to the player. Only error types -3 and -1 record their message; all
     * others are ignored.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener
    {
    	InfoLoadListener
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
    		if (errorType == MediaSource.ERROR_NO_SOURCE || errorType == MediaSource.ERROR_UNREADABLE)
    		{
    			player.lastErrorMessage = message;
    		}
    	}
    }

    static final class InfoCallback implements TrackInfoCallback
    {
    	final Audioplayer_1588496250_242c9c4f83 player;

    	final com.telvenex.cintarasul.AudioItem item;

    	InfoCallback(Audioplayer_1588496250_242c9c4f83 player, com.telvenex.cintarasul.AudioItem audio_item)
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
    		player.removeDialog(DIALOG_READING_INFO);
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
    		// Duration is read from the item in both branches, so it shows even without a
    		// TrackInfo.
    		player.audioDuration_16 = item.duration;
    		// Must come after every field assignment, because updateMetadata reads the fields when
    		// it runs.
    		player.updateMetadata();
    		player.isPlaying = true;
    		player.updateControls();
    		player.showDialog(DIALOG_TRACK_INFO);
    	}
    }

    static final class UntaggedTrackRunnable implements Runnable
    {
    	final Audioplayer_1588496250_242c9c4f83 player;

    	final com.telvenex.cintarasul.AudioItem item;

    	UntaggedTrackRunnable(Audioplayer_1588496250_242c9c4f83 player, com.telvenex.cintarasul.AudioItem audio_item)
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
    		player.removeDialog(DIALOG_READING_INFO);
    		player.cancelTrackInfoRequest();
    		// At this point the fields still hold whatever the previous item left.
    		player.updateControls();
    		player.audioTitle_16 = item.title;
    		player.audioArtist_16 = "";
    		player.audioPeriod_16 = "";
    		player.audioAlbum_16 = "";
    		player.audioAuthor_16 = "";
    		player.audioDuration_16 = item.duration;
    		player.updateMetadata();
    		player.isPlaying = true;
    		player.showDialog(DIALOG_TRACK_INFO);
    	}
    }

    /**
     * Error handler: it leaves the metadata fields and isPlaying untouched and does not open
     * DIALOG_TRACK_INFO.
     */
    static final class ErrorToastRunnable implements Runnable
    {
    	final Audioplayer_1588496250_242c9c4f83 player;

    	ErrorToastRunnable(Audioplayer_1588496250_242c9c4f83 player)
    	{
    		this.player = player;
    	}

    	@Override
    	public final void run()
    	{
    		player.removeDialog(DIALOG_READING_INFO);
    		Toast.makeText(
    			player,
    			R.string.unable_to_get_track_info,
    			Toast.LENGTH_LONG).show();
    	}
    }
}

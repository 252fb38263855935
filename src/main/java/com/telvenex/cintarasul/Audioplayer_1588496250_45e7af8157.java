/*
 * Binds a PlayerActivity screen to Audioplayer_1588496250_45e7af8157_PlaylistManager and shows
 * track details once a load completes. createLoadListener hands the media source an
 * InfoLoadListener for one AudioItem. On success, handleLoadResult passes showLoadResult three
 * handlers built for that item. The two fill handlers overwrite the six track fields, have
 * updateTrackInfo compose the info text, set trackInfoReady and replace DIALOG_READING_INFO with
 * DIALOG_TRACK_INFO. The error handler only removes the reading dialog and shows a toast.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496250_45e7af8157_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_45e7af8157 extends PlayerActivity {
    /**
     * Written only by InfoLoadListener.onError and never cleared in this class, so it keeps the
     * last recorded message across later loads.
     */
    String errorMessage;
    /**
     * Overwritten as a complete set by either fill handler before updateTrackInfo reads them.
     */
    String trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackPath;
    /**
     * Only ever set to true here, by both fill handlers, so it stays true after the first track
     * whose info was shown.
     */
    boolean trackInfoReady;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_45e7af8157_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        // Loading is started through the manager's intent, so the manager decides how a file name
        // becomes a load request.
        return Audioplayer_1588496250_45e7af8157_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_45e7af8157_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_45e7af8157_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * Each call builds fresh handlers capturing this item, so results for one track never write
     * fields for another.
     */
    static void handleLoadResult(Audioplayer_1588496250_45e7af8157 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496250_45e7af8157 a) {
        a.endInfoRequest();
    }

    /**
     * Composes six lines in this order: title, artist, album, year, comment, path. With null
     * TrackInfo for an item titled T at path P, the lines come from T, "", "", "", "", P.
     */
    static void updateTrackInfo(Audioplayer_1588496250_45e7af8157 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.trackTitle)
                + a.infoLine(R.string.info_artist, a.trackArtist)
                + a.infoLine(R.string.info_album, a.trackAlbum)
                + a.infoLine(R.string.info_year, a.trackYear)
                + a.infoLine(R.string.info_comment, a.trackComment)
                + a.infoLine(R.string.info_path, a.trackPath));
    }

    static void refreshTrackView(Audioplayer_1588496250_45e7af8157 a) {
        a.refreshControls();
    }

    /**
     * Forwards load results to the owner. Status messages are kept only for codes -3 and -1.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener
    {

    	/**
    	 * The constructor is the only writer of the two final fields, which are declared at the
    	 * end of the class.
    	 */
    	InfoLoadListener(Audioplayer_1588496250_45e7af8157 activity, AudioItem audioitem) {
    		owner = activity;
    		item = audioitem;
    	}

    	@Override
    	public final void onLoaded(LoadResult loadResult)
    	{
    		// Goes through the static helper so the handlers receive this listener's item rather
    		// than a current-track lookup.
    		Audioplayer_1588496250_45e7af8157.handleLoadResult(owner, item, loadResult);
    	}

    	@Override
    	public final void onError(String message, int code)
    	{
    		// Other codes leave errorMessage unchanged.
    		if (code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE)
    			owner.errorMessage = message;
    	}
    	final Audioplayer_1588496250_45e7af8157 owner;
    	final AudioItem item;
    }

    /**
     * Fills the owner's track fields from the result and shows dialog 2.
     */
    static final class InfoCallback implements TrackInfoCallback
    {

    	InfoCallback(Audioplayer_1588496250_45e7af8157 activity, AudioItem audioitem) {
    		owner = activity;
    		item = audioitem;
    	}

    	@Override
    	public final void onTrackInfo(TrackInfo trackinfo)
    	{
    		// The reading dialog is removed before any field changes, and the track dialog is only
    		// shown at the end.
    		owner.removeDialog(DIALOG_READING_INFO);
    		Audioplayer_1588496250_45e7af8157.cancelTrackInfoRequest(owner);
    		// The title comes from the item, not from TrackInfo, even when tags are present.
    		owner.trackTitle = item.title;
    		// A null result leaves artist, album and year as empty strings. The comment is always
    		// cleared.
    		if (trackinfo != null)
    		{
    			owner.trackArtist = trackinfo.artist;
    			owner.trackAlbum = trackinfo.album;
    			owner.trackYear = trackinfo.year;
    		} else
    		{
    			owner.trackArtist = "";
    			owner.trackAlbum = "";
    			owner.trackYear = "";
    		}
    		owner.trackComment = "";
    		owner.trackPath = item.path;
    		// Reads the fields just assigned, so it must stay after every assignment above.
    		Audioplayer_1588496250_45e7af8157.updateTrackInfo(owner);
    		owner.trackInfoReady = true;
    		// Here refreshTrackView runs after trackInfoReady is set. The title-only runnable calls it
    		// before.
    		Audioplayer_1588496250_45e7af8157.refreshTrackView(owner);
    		owner.showDialog(DIALOG_TRACK_INFO);
    	}
    	final Audioplayer_1588496250_45e7af8157 owner;
    	final AudioItem item;
    }

    /**
     * Title-and-path fallback: artist, album, year and comment are cleared before dialog 2 is shown.
     */
    static final class UntaggedTrackRunnable implements Runnable
    {

    	UntaggedTrackRunnable(Audioplayer_1588496250_45e7af8157 activity, AudioItem audioitem) {
    		owner = activity;
    		item = audioitem;
    	}

    	@Override
    	public final void run()
    	{
    		owner.removeDialog(DIALOG_READING_INFO);
    		Audioplayer_1588496250_45e7af8157.cancelTrackInfoRequest(owner);
    		// Runs while the fields still hold the previous track's values and trackInfoReady
    		// still has whatever value it had before.
    		Audioplayer_1588496250_45e7af8157.refreshTrackView(owner);
    		owner.trackTitle = item.title;
    		owner.trackArtist = "";
    		owner.trackAlbum = "";
    		owner.trackYear = "";
    		owner.trackComment = "";
    		owner.trackPath = item.path;
    		// Reads the fields only after all six are set, as in InfoCallback.
    		Audioplayer_1588496250_45e7af8157.updateTrackInfo(owner);
    		owner.trackInfoReady = true;
    		owner.showDialog(DIALOG_TRACK_INFO);
    	}

    	final Audioplayer_1588496250_45e7af8157 owner;
    	final AudioItem item;
    }

    /**
     * Only dismisses dialog 3 and shows a toast. The track fields are left untouched and dialog 2 is
     * not shown.
     */
    static final class ErrorToastRunnable implements Runnable
    {

    	ErrorToastRunnable(Audioplayer_1588496250_45e7af8157 activity) {
    		owner = activity;
    	}

    	@Override
    	public final void run()
    	{
    		// Leaves the fields and trackInfoReady unchanged, so they still describe the last
    		// successful load.
    		owner.removeDialog(DIALOG_READING_INFO);
    		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    	}

    	final Audioplayer_1588496250_45e7af8157 owner;
    }
}

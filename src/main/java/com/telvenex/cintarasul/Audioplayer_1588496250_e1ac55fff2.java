/*
 * Same player screen as its sibling activity, bound here to
 * Audioplayer_1588496250_e1ac55fff2_PlaylistManager, whose load intents carry a max age of 0.
 * createLoadListener gives every load an InfoLoadListener, whose onLoaded goes through
 * handleLoadResult to showLoadResult with three new handlers. InfoCallback and
 * UntaggedTrackRunnable fill the six track fields, rebuild the text through updateTrackFields, set
 * trackInfoReady and show the track-info dialog. ErrorToastRunnable only removes the reading
 * dialog and shows a toast. The track fields are shared activity state that each info handler
 * overwrites in full.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496250_e1ac55fff2_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_e1ac55fff2 extends PlayerActivity {
    /**
     * Receives the message of a load error with code -3 or -1; later errors with those codes
     * replace it, other codes leave it unchanged.
     */
    String loadErrorMessage;
    /**
     * Display state read by updateTrackFields; both info handlers assign all six before calling
     * it, so no value from an earlier item remains.
     */
    String trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackPath;
    /**
     * Becomes true once an info handler has filled the fields; nothing in this class resets it.
     */
    boolean trackInfoReady;

    /**
     * The four overrides below forward to static methods of the manager service, so the current
     * playlist is the manager's static field, not state of this activity.
     */
    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_e1ac55fff2_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_e1ac55fff2_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_e1ac55fff2_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_e1ac55fff2_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * New handler objects are made per result, all bound to this activity; the choice among them
     * is made by showLoadResult.
     */
    static void handleLoadResult(Audioplayer_1588496250_e1ac55fff2 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    /**
     * Only calls endInfoRequest; the track fields are overwritten afterwards by the caller, not
     * here.
     */
    static void resetTrackInfo(Audioplayer_1588496250_e1ac55fff2 a) {
        a.endInfoRequest();
    }

    /**
     * Joins one infoLine per field in the order title, artist, album, year, comment, path; fields
     * must be assigned before the call because they are read at that moment.
     */
    static void updateTrackFields(Audioplayer_1588496250_e1ac55fff2 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.trackTitle)
                + a.infoLine(R.string.info_artist, a.trackArtist)
                + a.infoLine(R.string.info_album, a.trackAlbum)
                + a.infoLine(R.string.info_year, a.trackYear)
                + a.infoLine(R.string.info_comment, a.trackComment)
                + a.infoLine(R.string.info_path, a.trackPath));
    }

    static void refreshTrackView(Audioplayer_1588496250_e1ac55fff2 a) {
        a.refreshControls();
    }

    /**
     * Carries load events for one item back to the activity that requested it.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener {
    	final Audioplayer_1588496250_e1ac55fff2 activity;
    	final AudioItem item;

    	InfoLoadListener(Audioplayer_1588496250_e1ac55fff2 audioplayer, AudioItem audioItem) {
    		this.activity = audioplayer;
    		this.item = audioItem;
    	}

    	@Override
    	public final void onLoaded(LoadResult loadResult) {
    		// Forwards the result together with the item captured when the listener was built, not
    		// any later selection.
    		Audioplayer_1588496250_e1ac55fff2.handleLoadResult(this.activity, this.item, loadResult);
    	}

    	@Override
    	public final void onError(String message, int code) {
    		// Only codes -3 and -1 store the message on the activity; other errors are dropped.
    		if (-3 == code || -1 == code) {
    			this.activity.loadErrorMessage = message;
    		}
    	}
    }

    /**
     * Title and path always come from the item. Artist, album and year become empty strings when
     * trackInfo is null, and comment is always cleared.
     */
    static final class InfoCallback implements TrackInfoCallback{
    	final Audioplayer_1588496250_e1ac55fff2 activity;

    	InfoCallback(Audioplayer_1588496250_e1ac55fff2 audioplayer, AudioItem audioItem) {
    		this.activity = audioplayer;
    		this.item = audioItem;
    	}

    	  @Override
    	  public final void onTrackInfo(TrackInfo trackInfo)
    	  {
    	    this.activity.removeDialog(DIALOG_READING_INFO);
    	    Audioplayer_1588496250_e1ac55fff2.resetTrackInfo(this.activity);
    	    this.activity.trackTitle = this.item.title;
    	    if (trackInfo != null)
    	    {
    	      // Copied as they are, so a null value inside a non-null track info stays null in the
    	      // field.
    	      this.activity.trackArtist = trackInfo.artist;
    	      this.activity.trackAlbum = trackInfo.album;
    	      this.activity.trackYear = trackInfo.year;
    	    }
    	    else
    	    {
    	      this.activity.trackArtist = "";
    	      this.activity.trackAlbum = "";
    	      this.activity.trackYear = "";
    	    }
    	    this.activity.trackComment = "";
    	    this.activity.trackPath = this.item.path;
    	    Audioplayer_1588496250_e1ac55fff2.updateTrackFields(this.activity);
    	    // The ready flag is set only after the fields are filled.
    	    this.activity.trackInfoReady = true;
    	    // Controls are refreshed after the fields and flag are final, so they see the
    	    // completed state.
    	    Audioplayer_1588496250_e1ac55fff2.refreshTrackView(this.activity);
    	    this.activity.showDialog(DIALOG_TRACK_INFO);
    	  }

    	final AudioItem item;
    }

    /**
     * Same result as the null-trackInfo case in InfoCallback, except refreshTrackView runs right after the
     * reset, before the fields are filled.
     */
    static final class UntaggedTrackRunnable implements Runnable{
    	UntaggedTrackRunnable(Audioplayer_1588496250_e1ac55fff2 audioplayer, AudioItem audioItem) {
    		this.activity = audioplayer;
    		this.item = audioItem;
    	}

    	  @Override
    	  public final void run()
    	  {
    	    this.activity.removeDialog(DIALOG_READING_INFO);
    	    Audioplayer_1588496250_e1ac55fff2.resetTrackInfo(this.activity);
    	    // Refreshing at this point means the controls see the previous item's fields and the
    	    // old flag value, since both are assigned below.
    	    Audioplayer_1588496250_e1ac55fff2.refreshTrackView(this.activity);
    	    this.activity.trackTitle = this.item.title;
    	    this.activity.trackArtist = "";
    	    this.activity.trackAlbum = "";
    	    this.activity.trackYear = "";
    	    this.activity.trackComment = "";
    	    this.activity.trackPath = this.item.path;
    	    Audioplayer_1588496250_e1ac55fff2.updateTrackFields(this.activity);
    	    this.activity.trackInfoReady = true;
    	    this.activity.showDialog(DIALOG_TRACK_INFO);
    	  }

    	final Audioplayer_1588496250_e1ac55fff2 activity;
    	final AudioItem item;
    }

    /**
     * Shows a toast in place of dialog 2 after removing dialog 3.
     */
    static final class ErrorToastRunnable implements Runnable{
    	/**
    	 * Nothing else is touched, so the track fields and trackInfoReady keep their earlier
    	 * values after the toast.
    	 */
    	ErrorToastRunnable(Audioplayer_1588496250_e1ac55fff2 audioplayer) {
    		this.activity = audioplayer;
    	}

    	@Override
    	public final void run() {
    		this.activity.removeDialog(DIALOG_READING_INFO);
    		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    	}

    	final Audioplayer_1588496250_e1ac55fff2 activity;
    }
}

/*
 * Attaches a PlayerActivity screen to Audioplayer_1588496250_7e3226a3f8_PlaylistManager and
 * displays track details once a load completes. For each AudioItem an InfoLoadListener forwards
 * results to handleLoadResult, which hands showLoadResult three handlers bound to the same item.
 * The two fill handlers take title and URL from the item and artist, album and year from TrackInfo
 * when available. They then render the text, set trackInfoShown and swap DIALOG_READING_INFO for
 * DIALOG_TRACK_INFO. The error handler only removes the reading dialog and toasts.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496250_7e3226a3f8_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_7e3226a3f8 extends PlayerActivity {
    /**
     * Set by onError for the two recorded codes only, and never cleared in this class.
     */
    String errorMessage;
    /**
     * Fully rewritten by either fill handler before updateTrackInfo reads them.
     */
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoUrl;
    /**
     * Only ever assigned true here, so after the first shown track it stays true.
     */
    boolean trackInfoShown;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_7e3226a3f8_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_7e3226a3f8_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_7e3226a3f8_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_7e3226a3f8_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496250_7e3226a3f8 a, AudioItem item,
            LoadResult result) {
        // The three handlers are fresh objects capturing this item, so a slow result cannot fill
        // fields from another track's item.
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496250_7e3226a3f8 a) {
        a.endInfoRequest();
    }

    /**
     * Renders lines in the order title, artist, album, year, comment, URL. With null info for an
     * item titled T with URL U, the six lines come from T, "", "", "", "", U.
     */
    static void updateTrackInfo(Audioplayer_1588496250_7e3226a3f8 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_year, a.infoYear)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_url, a.infoUrl));
    }

    static void refreshTrackView(Audioplayer_1588496250_7e3226a3f8 a) {
        a.refreshControls();
    }

    /**
     * Listener for one AudioItem. Successes go to handleLoadResult; only the two named error codes
     * are recorded.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener  { 
    	final Audioplayer_1588496250_7e3226a3f8 owner;
    	final AudioItem item;

    	InfoLoadListener(Audioplayer_1588496250_7e3226a3f8 activity, AudioItem audioItem) {
    		owner = activity;
    		item = audioItem;
    	}

    	@Override
    	public final void onLoaded(LoadResult result) {
    		// The result is handed back to the owning activity together with the item this listener
    		// was created for.
    		Audioplayer_1588496250_7e3226a3f8.handleLoadResult(owner, item, result);
    	}

    	@Override
    	public final void onError(String message, int code) {
    		// Only codes -3 and -1 record the message. Every other error code is ignored here.
    		if (code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE) {
    			owner.errorMessage = message;
    		}
    	}
    }

    /**
     * Fill handler for a delivered TrackInfo, which may be null. Artist, album and year are taken
     * from it only when it is non-null.
     */
    static final class InfoCallback implements TrackInfoCallback  { 
    	final Audioplayer_1588496250_7e3226a3f8 owner;
    	final AudioItem item;

    	InfoCallback(Audioplayer_1588496250_7e3226a3f8 activity, AudioItem audioItem) {
    		owner = activity;
    		item = audioItem;
    	}

    	@Override
    	public final void onTrackInfo(TrackInfo info) {
    		// Dialog 3 is removed before dialog 2 is shown, so only one of them is up at a time.
    		owner.removeDialog(DIALOG_READING_INFO);
    		Audioplayer_1588496250_7e3226a3f8.cancelTrackInfoRequest(owner);
    		owner.infoTitle = item.title;
    		// A null info still shows the dialog, with blank artist, album and year. The title and URL
    		// always come from the item.
    		if (info != null) {
    			owner.infoArtist = info.artist;
    			owner.infoAlbum = info.album;
    			owner.infoYear = info.year;
    		}
    		else {
    			owner.infoArtist = "";
    			owner.infoAlbum = "";
    			owner.infoYear = "";
    		}
    		// The comment is always cleared, so no text from a previous track remains.
    		owner.infoComment = "";
    		// The URL comes from the item, never from TrackInfo.
    		owner.infoUrl = item.url;
    		// Has to run after the assignments above, since it renders the fields as they stand.
    		Audioplayer_1588496250_7e3226a3f8.updateTrackInfo(owner);
    		owner.trackInfoShown = true;
    		// Refreshes after trackInfoShown is true, whereas UntaggedTrackRunnable refreshes
    		// before touching any field.
    		Audioplayer_1588496250_7e3226a3f8.refreshTrackView(owner);
    		owner.showDialog(DIALOG_TRACK_INFO);
       }
    }

    /**
     * Fill handler with no tags: title and URL come from the item, and artist, album, year and
     * comment are blank.
     */
    static final class UntaggedTrackRunnable implements Runnable { 
    	final Audioplayer_1588496250_7e3226a3f8 owner;
    	final AudioItem item;

    	UntaggedTrackRunnable(Audioplayer_1588496250_7e3226a3f8 activity, AudioItem audioItem) {
    		owner = activity;
    		item = audioItem;
    	}

    	@Override
    	public final void run() {
    		owner.removeDialog(DIALOG_READING_INFO);
    		Audioplayer_1588496250_7e3226a3f8.cancelTrackInfoRequest(owner);
    		// Runs while the fields and trackInfoShown still reflect the previous track.
    		Audioplayer_1588496250_7e3226a3f8.refreshTrackView(owner);
    		owner.infoTitle = item.title;
    		owner.infoArtist = "";
    		owner.infoAlbum = "";
    		owner.infoYear = "";
    		owner.infoComment = "";
    		owner.infoUrl = item.url;
    		Audioplayer_1588496250_7e3226a3f8.updateTrackInfo(owner);
    		// Set before showDialog, like the callback in InfoCallback, so the flag is already true when the
    		// dialog appears.
    		owner.trackInfoShown = true;
    		owner.showDialog(DIALOG_TRACK_INFO);
       }
    }

    /**
     * Failure handler that leaves the info fields and trackInfoShown unchanged.
     */
    static final class ErrorToastRunnable implements Runnable { 
    	final Audioplayer_1588496250_7e3226a3f8 owner;

    	ErrorToastRunnable(Audioplayer_1588496250_7e3226a3f8 activity) {
    		owner = activity;
    	}

    	@Override
    	public final void run() {
    		// Only the reading dialog is removed; DIALOG_TRACK_INFO is not opened on this path.
    		owner.removeDialog(DIALOG_READING_INFO);
    		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    	}

    }
}

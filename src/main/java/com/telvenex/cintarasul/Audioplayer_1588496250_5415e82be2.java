/*
 * Ties a PlayerActivity screen to Audioplayer_1588496250_5415e82be2_PlaylistManager and presents
 * track details after each load. The media source reports to an InfoLoadListener made for one
 * AudioItem. Its onLoaded calls handleLoadResult, which gives showLoadResult three handlers bound
 * to that item. Either success handler removes DIALOG_READING_INFO, ends the info request,
 * rewrites the six info fields, rebuilds the text through updateTrackInfo, sets
 * infoDialogRequested and opens DIALOG_TRACK_INFO. The error handler drops the reading dialog and
 * shows a toast.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496250_5415e82be2_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_5415e82be2 extends PlayerActivity {
    /**
     * Set only by InfoLoadListener.onError for the two recorded codes and never cleared in this
     * class.
     */
    String loadErrorMessage;
    /**
     * Each success handler assigns all six before updateTrackInfo reads them, so the text always
     * belongs to one item.
     */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath;
    /**
     * Set to true by both success handlers and never reset here.
     */
    boolean infoDialogRequested;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_5415e82be2_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_5415e82be2_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_5415e82be2_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_5415e82be2_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    /**
     * The three handlers share this activity and item; the result and all three go to
     * showLoadResult together.
     */
    static void handleLoadResult(Audioplayer_1588496250_5415e82be2 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496250_5415e82be2 a) {
        a.endInfoRequest();
    }

    /**
     * Composes lines in the order title, artist, album, genre, comment, path. For null TrackInfo
     * and an item titled T at path P, the six lines come from T, "", "", "", "", P.
     */
    static void updateTrackInfo(Audioplayer_1588496250_5415e82be2 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_genre, a.infoGenre)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_path, a.infoPath));
    }

    static void refreshTrackView(Audioplayer_1588496250_5415e82be2 a) {
        a.refreshControls();
    }

    /**
     * Relays load outcomes for a single AudioItem back to the activity.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener {

    	final Audioplayer_1588496250_5415e82be2 outer;
    	final AudioItem item;

    	InfoLoadListener(Audioplayer_1588496250_5415e82be2 activity, AudioItem audioItem) {
    		outer = activity;
    		item = audioItem;
    	}

    	@Override
    	public final void onLoaded(LoadResult result) {
    		// The item captured at creation travels with the result, so handlers describe the
    		// requested track.
    		Audioplayer_1588496250_5415e82be2.handleLoadResult(outer, item, result);
    	}

    	@Override
    	public final void onError(String message, int code) {
    		// Only codes -3 and -1 record the message in loadErrorMessage. Other error codes are ignored
    		// here.
    		if (code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE) {
    			outer.loadErrorMessage = message;
    		}
    	}
    }

    /**
     * Success handler used when a TrackInfo is delivered. Artist, album and genre come from it
     * when it is non-null, and are blank when it is null.
     */
    static final class InfoCallback implements TrackInfoCallback {

    	final Audioplayer_1588496250_5415e82be2 outer;
    	final AudioItem item;

    	InfoCallback(Audioplayer_1588496250_5415e82be2 activity, AudioItem audioItem) {
    		outer = activity;
    		item = audioItem;
    	}

    	@Override
    	public final void onTrackInfo(TrackInfo info) {
    		// Removed first, so the reading dialog is gone before the track dialog opens at the
    		// end.
    		outer.removeDialog(DIALOG_READING_INFO);
    		Audioplayer_1588496250_5415e82be2.cancelTrackInfoRequest(outer);
    		// The title and path always come from the item, even when TrackInfo is present.
    		outer.infoTitle = item.title;
    		if (info != null) {
    			outer.infoArtist = info.artist;
    			outer.infoAlbum = info.album;
    			outer.infoGenre = info.genre;
    		} else {
    			outer.infoArtist = "";
    			outer.infoAlbum = "";
    			outer.infoGenre = "";
    		}
    		// The comment is always blanked, because nothing here supplies one.
    		outer.infoComment = "";
    		outer.infoPath = item.path;
    		// Must follow all six assignments, because it renders whatever the fields hold at this
    		// moment.
    		Audioplayer_1588496250_5415e82be2.updateTrackInfo(outer);
    		outer.infoDialogRequested = true;
    		// Runs after infoDialogRequested is set, unlike UntaggedTrackRunnable, which refreshes
    		// before any field changes.
    		Audioplayer_1588496250_5415e82be2.refreshTrackView(outer);
    		outer.showDialog(DIALOG_TRACK_INFO);
    	}
    }

    /**
     * Success handler without tags: only title and path come from the item, and the other four
     * fields are blank.
     */
    static final class UntaggedTrackRunnable implements Runnable {

    	final Audioplayer_1588496250_5415e82be2 outer;
    	final AudioItem item;

    	UntaggedTrackRunnable(Audioplayer_1588496250_5415e82be2 activity, AudioItem audioItem) {
    		outer = activity;
    		item = audioItem;
    	}

    	@Override
    	public final void run() {
    		outer.removeDialog(DIALOG_READING_INFO);
    		Audioplayer_1588496250_5415e82be2.cancelTrackInfoRequest(outer);
    		// Refreshes while the fields and flag still hold their earlier values.
    		Audioplayer_1588496250_5415e82be2.refreshTrackView(outer);
    		outer.infoTitle = item.title;
    		outer.infoArtist = "";
    		outer.infoAlbum = "";
    		outer.infoGenre = "";
    		outer.infoComment = "";
    		outer.infoPath = item.path;
    		Audioplayer_1588496250_5415e82be2.updateTrackInfo(outer);
    		// Set before showDialog, matching InfoCallback.
    		outer.infoDialogRequested = true;
    		outer.showDialog(DIALOG_TRACK_INFO);
    	}
    }

    /**
     * Failure handler: it leaves all info fields and the flag untouched.
     */
    static final class ErrorToastRunnable implements Runnable {

    	final Audioplayer_1588496250_5415e82be2 outer;

    	ErrorToastRunnable(Audioplayer_1588496250_5415e82be2 activity) {
    		outer = activity;
    	}

    	@Override
    	public final void run() {
    		// Closes dialog 3 and shows a long toast instead of the info dialog.
    		outer.removeDialog(DIALOG_READING_INFO);
    		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    	}
    }
}

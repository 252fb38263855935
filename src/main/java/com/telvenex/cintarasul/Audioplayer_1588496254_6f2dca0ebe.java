/*
 * Player activity that points PlayerActivity's playlist hooks at
 * Audioplayer_1588496254_6f2dca0ebe_PlaylistManager and turns a finished tag read into a
 * track-info dialog. Each load gets an InfoLoadListener bound to its AudioItem. MediaSource
 * reports any error first, and it goes into loadErrorMessage; the result comes next and
 * handleLoadResult passes it to showLoadResult with three outcome objects. InfoCallback and
 * UntaggedTrackRunnable both close the reading dialog, end the info request, fill the six info
 * fields, rebuild the text through updateTrackInfo and open the info dialog, while
 * ErrorToastRunnable closes the reading dialog and shows a toast. The nested classes are static,
 * keep the activity in an owner field and reach it through the static helpers.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496254_6f2dca0ebe_PlaylistManager's playlist.
 */
public class Audioplayer_1588496254_6f2dca0ebe extends PlayerActivity {
    /**
     * Set by InfoLoadListener.onError when the read fails for a missing or unreadable source; any
     * other code leaves the previous message in place.
     */
    String loadErrorMessage;
    /**
     * The values behind the info text, refilled by each info outcome and joined by
     * updateTrackInfo; title and path always come from the AudioItem, the other tags from
     * TrackInfo or as blanks.
     */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath;
    /**
     * Becomes true once either info outcome has filled the fields; nothing in this class sets it
     * back to false.
     */
    boolean infoRequested;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496254_6f2dca0ebe_PlaylistManager.getPackagePrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496254_6f2dca0ebe_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // The activity keeps no playlist field; reads and writes both go through the manager's
        // static methods.
        return Audioplayer_1588496254_6f2dca0ebe_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496254_6f2dca0ebe_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        // A fresh listener per load ties the result to the item the load was started for, so a
        // late result still describes that item.
        return new InfoLoadListener(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496254_6f2dca0ebe a, AudioItem item,
            LoadResult result) {
        // All three outcomes capture the activity; only the first two also capture the item, since
        // the toast needs no track details.
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496254_6f2dca0ebe a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(Audioplayer_1588496254_6f2dca0ebe a) {
        // The order of this chain sets the order of lines in the dialog: title, artist, album,
        // genre, comment, path.
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_genre, a.infoGenre)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_path, a.infoPath));
    }

    static void refreshTrackView(Audioplayer_1588496254_6f2dca0ebe a) {
        a.refreshControls();
    }

    static final class InfoLoadListener implements MediaSource.LoadListener {
    	final Audioplayer_1588496254_6f2dca0ebe owner;
    	final AudioItem item;
    	InfoLoadListener(Audioplayer_1588496254_6f2dca0ebe player, AudioItem audioItem) {
    		owner = player;
    		item = audioItem;
    	}

    	@Override
    	public final void onLoaded(LoadResult result) {
    		// Hands the result on together with the item captured when this listener was built.
    		Audioplayer_1588496254_6f2dca0ebe.handleLoadResult(owner, item, result);
    	}

    	@Override
    	public final void onError(String message, int code) {
    		// Only stream types -3 and -1 record the warning URI. Other values are ignored.
    		if (code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE) {
    			// MediaSource calls onError before onLoaded, so this message is already stored
    			// when handleLoadResult runs for the same load.
    			owner.loadErrorMessage = message;
    		}
    	}
    }

    static final class InfoCallback implements TrackInfoCallback {
    	final Audioplayer_1588496254_6f2dca0ebe owner;
    	final AudioItem item;

    	InfoCallback(Audioplayer_1588496254_6f2dca0ebe player, AudioItem audioItem) {
    		owner = player;
    		item = audioItem;
    	}

    	@Override
    	public final void onTrackInfo(TrackInfo trackinfo) {
    		owner.removeDialog(DIALOG_READING_INFO);
    		Audioplayer_1588496254_6f2dca0ebe.cancelTrackInfoRequest(owner);

    		// The title comes from the item even when trackinfo carries a title tag of its own.
    		owner.infoTitle = item.title;

    		// With no track info, the fields are blanked so nothing from a previous item stays on
    		// show.
    		if (trackinfo != null) {
    			owner.infoArtist = trackinfo.artist;
    			owner.infoAlbum = trackinfo.album;
    			owner.infoGenre = trackinfo.genre;
    		}
    		else {
    			owner.infoArtist = "";
    			owner.infoAlbum = "";
    			owner.infoGenre = "";
    		}

    		// Comment is always cleared, even when track info exists.
    		owner.infoComment = "";
    		owner.infoPath = item.path;
    		// The text is rebuilt only after all six fields are set, so it does not mix values of
    		// two tracks.
    		Audioplayer_1588496254_6f2dca0ebe.updateTrackInfo(owner);
    		// Set before refreshTrackView and showDialog(2) run.
    		owner.infoRequested = true;
    		Audioplayer_1588496254_6f2dca0ebe.refreshTrackView(owner);
    		owner.showDialog(DIALOG_TRACK_INFO);
    	}
    }

    static final class UntaggedTrackRunnable implements Runnable {
    	final Audioplayer_1588496254_6f2dca0ebe owner;
    	final AudioItem item;

    	UntaggedTrackRunnable(Audioplayer_1588496254_6f2dca0ebe player, AudioItem audioItem) {
    		owner = player;
    		item = audioItem;
    	}

    	@Override
    	public final void run() {
    		owner.removeDialog(DIALOG_READING_INFO);
    		Audioplayer_1588496254_6f2dca0ebe.cancelTrackInfoRequest(owner);
    		// Here refreshTrackView runs before the info fields are filled, unlike the track-info callback.
    		Audioplayer_1588496254_6f2dca0ebe.refreshTrackView(owner);
    		// Title and path come from the item here as well, the same as in InfoCallback.
    		owner.infoTitle = item.title;
    		// No track info is available on this path, so everything but title and path is blank.
    		owner.infoArtist = "";
    		owner.infoAlbum = "";
    		owner.infoGenre = "";
    		owner.infoComment = "";
    		owner.infoPath = item.path;
    		Audioplayer_1588496254_6f2dca0ebe.updateTrackInfo(owner);
    		owner.infoRequested = true;
    		owner.showDialog(DIALOG_TRACK_INFO);
    	}
    }

    /**
     * Leaves the info fields and infoRequested untouched, so after a failed read they still hold
     * the last track's values.
     */
    static final class ErrorToastRunnable implements Runnable {
    	final Audioplayer_1588496254_6f2dca0ebe owner;

    	ErrorToastRunnable(Audioplayer_1588496254_6f2dca0ebe player) {
    		owner = player;
    	}

    	@Override
    	public final void run() {
    		owner.removeDialog(DIALOG_READING_INFO);
    		// Dialog 3 is removed first so it is not left open behind
    		// the message.
    		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    	}
    }
}

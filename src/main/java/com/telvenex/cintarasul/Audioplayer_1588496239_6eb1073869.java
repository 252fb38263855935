/*
 * Player activity tied to the static playlist of
 * Audioplayer_1588496239_6eb1073869_PlaylistManager, whose static methods back all four playlist
 * hooks. For each AudioItem, a finished load goes from InfoLoadListener to handleLoadResult, which
 * gives showLoadResult a tag callback, a runnable for items without tags and a runnable for
 * failures. Both success handlers close DIALOG_READING_INFO, set the six editTrack fields, render
 * them through updateTrackInfo, set editingTrack and open DIALOG_TRACK_INFO. The failure handler
 * only closes the reading dialog and shows a toast.
 */
package com.telvenex.cintarasul;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1588496239_6eb1073869_PlaylistManager's playlist.
 */
public class Audioplayer_1588496239_6eb1073869 extends PlayerActivity {
    /**
     * Keeps a stored message until a later no-source or unreadable error overwrites it. No handler
     * here clears it.
     */
    String audioLoadError;
    /**
     * Either success handler overwrites all six before rendering, so the text never mixes values
     * from two items.
     */
    String editTrackTitle, editTrackArtist, editTrackAlbum,
            editTrackDescription, editTrackLocation, editTrackType;
    /**
     * Set to true by both success handlers; nothing in this class sets it back to false.
     */
    boolean editingTrack;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496239_6eb1073869_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496239_6eb1073869_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496239_6eb1073869_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496239_6eb1073869_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new InfoLoadListener(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496239_6eb1073869 a, AudioItem item,
            LoadResult result) {
        // The choice between the tag callback, the no-tag runnable and the toast is left to
        // showLoadResult.
        a.showLoadResult(result, new InfoCallback(a, item),
                new UntaggedTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496239_6eb1073869 a) {
        a.endInfoRequest();
    }

    /**
     * Fixed order: title, artist, album, description, location, type. The text is set in one call,
     * so every field must be assigned first.
     */
    static void updateTrackInfo(Audioplayer_1588496239_6eb1073869 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.editTrackTitle)
                + a.infoLine(R.string.info_artist, a.editTrackArtist)
                + a.infoLine(R.string.info_album, a.editTrackAlbum)
                + a.infoLine(R.string.info_description, a.editTrackDescription)
                + a.infoLine(R.string.info_location, a.editTrackLocation)
                + a.infoLine(R.string.info_type, a.editTrackType));
    }

    static void refreshTrackView(Audioplayer_1588496239_6eb1073869 a) {
        a.refreshControls();
    }

    /**
     * Load listener bound to one AudioItem. Completion is forwarded to the owner together with that
     * item.
     */
    static final class InfoLoadListener implements MediaSource.LoadListener {

    	final Audioplayer_1588496239_6eb1073869 owner;
    	final AudioItem item;

    	InfoLoadListener(Audioplayer_1588496239_6eb1073869 owner, AudioItem item) {
    		this.owner = owner;
    		this.item = item;
    	}

    	@Override
    	public final void onLoaded(LoadResult loadResult) {

        	// Passes the item fixed at construction, so the edit fields describe the item that was
        	// loaded.
        	Audioplayer_1588496239_6eb1073869.handleLoadResult(owner, item, loadResult);
    	}

        @Override
    	public final void onError(String message, int code) {

    		// Only codes -3 and -1 store the message text in audioLoadError; other codes are ignored.
    		if (code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE) {
    			owner.audioLoadError = message;
    		}
        }
    }

    /**
     * Closes dialog 3, fills the owner's track-edit fields and then opens dialog 2.
     */
    static final class InfoCallback implements TrackInfoCallback {
    	final Audioplayer_1588496239_6eb1073869 owner;
    	final AudioItem item;

    	InfoCallback(Audioplayer_1588496239_6eb1073869 owner, AudioItem item) {
    		this.owner = owner;
    		this.item = item;
    	}

    	@Override
    	public final void onTrackInfo(TrackInfo trackInfo) {

    		owner.removeDialog(DIALOG_READING_INFO);
    		Audioplayer_1588496239_6eb1073869.cancelTrackInfoRequest(owner);

    		owner.editTrackLocation = item.location;
    		// Null info leaves title, artist and album as empty strings rather than null. Location and
    		// type always come from the item.
    		if (trackInfo != null) {
    			owner.editTrackTitle = trackInfo.title;
    			owner.editTrackArtist = trackInfo.artist;
    			owner.editTrackAlbum = trackInfo.album;
    		} else {
    			owner.editTrackTitle = "";
    			owner.editTrackArtist = "";
    			owner.editTrackAlbum = "";
    		}
    		// The description is cleared on every path. Unlike the title, it never comes from
    		// trackInfo.
    		owner.editTrackDescription = "";
    		owner.editTrackType = item.type;
    		Audioplayer_1588496239_6eb1073869.updateTrackInfo(owner);
    		// Set before refreshTrackView runs, so the controls refresh with editingTrack already
    		// true in this path.
    		owner.editingTrack = true;
    		Audioplayer_1588496239_6eb1073869.refreshTrackView(owner);
    		owner.showDialog(DIALOG_TRACK_INFO);
    	}
    }

    /**
     * Same edit setup as the null-info case in InfoCallback, except refreshTrackView runs before the fields are
     * filled rather than after editingTrack is set.
     */
    static final class UntaggedTrackRunnable implements Runnable {
    	final Audioplayer_1588496239_6eb1073869 owner;
    	final AudioItem item;

    	UntaggedTrackRunnable(Audioplayer_1588496239_6eb1073869 owner, AudioItem item) {
    		this.owner = owner;
    		this.item = item;
    	}

    	@Override
    	public final void run() {
    		owner.removeDialog(DIALOG_READING_INFO);
    		Audioplayer_1588496239_6eb1073869.cancelTrackInfoRequest(owner);
    		Audioplayer_1588496239_6eb1073869.refreshTrackView(owner);

    		owner.editTrackLocation = item.location;
    		owner.editTrackTitle = "";
    		owner.editTrackArtist = "";
    		owner.editTrackAlbum = "";
    		owner.editTrackDescription = "";
    		owner.editTrackType = item.type;
    		// Rendered from blank tag fields plus the item's location and type, so nothing from
    		// the previous item remains.
    		Audioplayer_1588496239_6eb1073869.updateTrackInfo(owner);
    		owner.editingTrack = true;

    		owner.showDialog(DIALOG_TRACK_INFO);	
    	}
    }

    /**
     * Closes dialog 3 and shows a long toast instead of opening the track editor.
     */
    static final class ErrorToastRunnable implements Runnable {
    	final Audioplayer_1588496239_6eb1073869 owner;

    	ErrorToastRunnable(Audioplayer_1588496239_6eb1073869 owner) {
    		this.owner = owner;
    	}
    	@Override
    	public final void run() {
    		owner.removeDialog(DIALOG_READING_INFO);
    		// No edit field or flag changes, so the previous item's values stay in place behind
    		// the toast.
    		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    	}
    }
}

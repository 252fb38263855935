/*
 * Connects the shared player screen to one playlist manager, so the prefix, the load intent and
 * the current playlist all live in that manager's static methods rather than on the activity. Each
 * item's load reports to its own listener, which hands the result to handleLoadResult. That method
 * gives showLoadResult three handlers, bound to this activity and the item: one for received track
 * info, one that shows info from the item alone, and one for failure. The handlers fill the info
 * fields before updateTrackInfo formats them.
 */
package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496250_9e698d9f69_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_9e698d9f69 extends PlayerActivity {
    String loadErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl;
    boolean trackInfoShown;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_9e698d9f69_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_9e698d9f69_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_9e698d9f69_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_9e698d9f69_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new AudioSourceResultListener(this, item);
    }

    /**
     * Static, with the activity passed in explicitly, so a listener built for one item can route
     * its result back with the item it was bound to. New handler objects are made for every
     * result.
     */
    static void handleLoadResult(Audioplayer_1588496250_9e698d9f69 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new TrackInfoLoadedCallback(a, item),
                new ShowTrackInfoRunnable(a, item), new TrackInfoFailedRunnable(a));
    }

    /**
     * Instance form of the wrapper that the handlers call to end the pending info request.
     */
    void cancelTrackInfoRequest() {
        endInfoRequest();
    }

    /**
     * Builds one infoLine per field in the fixed order title, artist, album, genre, comment, URL,
     * and passes the joined text to setInfoText. The fields are read as they stand, so callers
     * must assign all six first or stale values from an earlier track are shown.
     */
    void updateTrackInfo() {
        setInfoText(infoLine(R.string.info_title, infoTitle)
                + infoLine(R.string.info_artist, infoArtist)
                + infoLine(R.string.info_album, infoAlbum)
                + infoLine(R.string.info_genre, infoGenre)
                + infoLine(R.string.info_comment, infoComment)
                + infoLine(R.string.info_url, infoUrl));
    }

    void refreshTrack() {
        refreshControls();
    }
}

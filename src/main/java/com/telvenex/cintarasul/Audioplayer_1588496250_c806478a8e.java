/*
 * Ties the shared player screen to one playlist manager, whose static methods supply the prefix,
 * the load intent and the current playlist. Each load reports to a TrackLoadCallback bound to its
 * item. handleLoadResult then gives showLoadResult three handlers: one for received track info,
 * one that shows the item without tags, and one for errors. Those handlers are expected to assign
 * the six trackInfo fields before updateTrackInfo formats them.
 */
package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496250_c806478a8e_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_c806478a8e extends PlayerActivity {
    String lastErrorMessage;
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment,
            trackInfoLocation;
    boolean trackInfoReady;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_c806478a8e_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_c806478a8e_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_c806478a8e_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_c806478a8e_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new TrackLoadCallback(this, item);
    }

    /**
     * New handler objects are built per result, and each holds this activity; the two info
     * handlers also hold the item.
     */
    static void handleLoadResult(Audioplayer_1588496250_c806478a8e a, AudioItem item, LoadResult result) {
        a.showLoadResult(result, new TrackInfoReceivedCallback(a, item),
                new ShowUntaggedTrackInfoRunnable(a, item), new TrackInfoErrorRunnable(a));
    }

    /**
     * Static wrappers that take the activity explicitly, for use by the handler classes.
     */
    static void cancelTrackInfoRequest(Audioplayer_1588496250_c806478a8e a) {
        a.endInfoRequest();
    }

    /**
     * One infoLine per field in the order title, artist, album, genre, comment, location. It reads
     * the fields as they are, so every one must be set first.
     */
    static void updateTrackInfo(Audioplayer_1588496250_c806478a8e a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.trackInfoTitle)
                + a.infoLine(R.string.info_artist, a.trackInfoArtist)
                + a.infoLine(R.string.info_album, a.trackInfoAlbum)
                + a.infoLine(R.string.info_genre, a.trackInfoGenre)
                + a.infoLine(R.string.info_comment, a.trackInfoComment)
                + a.infoLine(R.string.info_location, a.trackInfoLocation));
    }

    static void refreshTrackView(Audioplayer_1588496250_c806478a8e a) {
        a.refreshControls();
    }
}

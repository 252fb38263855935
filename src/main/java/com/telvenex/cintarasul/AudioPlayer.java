/*
 * Binds the shared PlayerActivity screen to Audioplayer_1588496239_6035a68e5c_PlaylistManager.
 * Each override forwards to that manager's static methods. The static helpers give this player's
 * load listener and handlers access to the activity's track fields and to PlayerActivity's info
 * methods.
 */
package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496239_6035a68e5c_PlaylistManager's playlist.
 */
public class AudioPlayer extends PlayerActivity {
    String lastLoadError;
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackLocation;
    boolean trackInfoRequested;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496239_6035a68e5c_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496239_6035a68e5c_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496239_6035a68e5c_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496239_6035a68e5c_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new AudioPlayerLoadListener(this, item);
    }

    /**
     * Passes the result to showLoadResult together with three handlers built for this activity and
     * item.
     */
    static void onTrackDataLoaded(AudioPlayer a, AudioItem item, LoadResult result) {
        a.showLoadResult(result, new AudioPlayerTrackInfoCallback(a, item),
                new AudioPlayerLoadRunnable(a, item), new AudioPlayerErrorToast(a));
    }

    /**
     * Ends the pending info request through PlayerActivity.endInfoRequest.
     */
    static void hideLoadingState(AudioPlayer a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(AudioPlayer a) {
        // Joins six info lines in fixed order into one text: title, artist, album, genre, comment
        // and location.
        a.setInfoText(a.infoLine(R.string.info_title, a.trackTitle)
                + a.infoLine(R.string.info_artist, a.trackArtist)
                + a.infoLine(R.string.info_album, a.trackAlbum)
                + a.infoLine(R.string.info_genre, a.trackGenre)
                + a.infoLine(R.string.info_comment, a.trackComment)
                + a.infoLine(R.string.info_location, a.trackLocation));
    }

    static void refreshTrackView(AudioPlayer a) {
        a.refreshControls();
    }
}

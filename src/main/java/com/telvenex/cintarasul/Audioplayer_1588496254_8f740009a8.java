/*
 * Player activity bound to Audioplayer_1588496254_8f740009a8_PlaylistManager, whose getPrefix,
 * getLoadedPlaylist and setLoadedPlaylist back PlayerActivity's playlist hooks. Each load gets an
 * AudioSourceLoadListener for its item. onLoaded hands the result to showLoadResult together with
 * a tag callback, a fallback and an error toast, all built around this activity. Its info text has
 * a year line where the other two players have genre.
 */
package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496254_8f740009a8_PlaylistManager's playlist.
 */
public class Audioplayer_1588496254_8f740009a8 extends PlayerActivity {
    String loadErrorMessage;
    /**
     * Joined by updateInfoDialog in this order, with year as the fourth line.
     */
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath;
    boolean infoShown;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496254_8f740009a8_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496254_8f740009a8_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496254_8f740009a8_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496254_8f740009a8_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new AudioSourceLoadListener(this, item);
    }

    void onLoaded(AudioItem item, LoadResult result) {
        // A new set of outcome objects is built for every result, each holding this activity and,
        // for the first two, the item.
        showLoadResult(result, new TrackInfoLoadCallback(this, item),
                new TrackInfoFallbackRunnable(this, item), new TrackInfoErrorToastRunnable(this));
    }

    void cancelTrackInfoRequest() {
        endInfoRequest();
    }

    void updateInfoDialog() {
        setInfoText(infoLine(R.string.info_title, infoTitle)
                + infoLine(R.string.info_artist, infoArtist)
                + infoLine(R.string.info_album, infoAlbum)
                + infoLine(R.string.info_year, infoYear)
                + infoLine(R.string.info_comment, infoComment)
                + infoLine(R.string.info_path, infoPath));
    }

    void refreshTrackView() {
        refreshControls();
    }
}

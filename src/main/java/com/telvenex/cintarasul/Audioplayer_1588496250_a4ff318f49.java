package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496250_a4ff318f49_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_a4ff318f49 extends PlayerActivity {
    String lastErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoYear, infoGenre, infoLocation;
    boolean trackInfoReady;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_a4ff318f49_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_a4ff318f49_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_a4ff318f49_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_a4ff318f49_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1588496250_a4ff318f49$16(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496250_a4ff318f49 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new Audioplayer_1588496250_a4ff318f49$17(a, item),
                new Audioplayer_1588496250_a4ff318f49$18(a, item),
                new Audioplayer_1588496250_a4ff318f49$19(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496250_a4ff318f49 a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(Audioplayer_1588496250_a4ff318f49 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_year, a.infoYear)
                + a.infoLine(R.string.info_genre, a.infoGenre)
                + a.infoLine(R.string.info_location, a.infoLocation));
    }

    static void refreshTrackView(Audioplayer_1588496250_a4ff318f49 a) {
        a.refreshControls();
    }
}

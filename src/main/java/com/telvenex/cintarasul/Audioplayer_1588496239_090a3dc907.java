package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496239_090a3dc907_PlaylistManager's playlist.
 */
public class Audioplayer_1588496239_090a3dc907 extends PlayerActivity {
    String loadErrorMessage;
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackUrl, trackDescription;
    boolean trackInfoLoaded;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496239_090a3dc907_PlaylistManager.getNamePrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496239_090a3dc907_PlaylistManager.newLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496239_090a3dc907_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496239_090a3dc907_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1588496239_090a3dc907$16(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496239_090a3dc907 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new Audioplayer_1588496239_090a3dc907$17(a, item),
                new Audioplayer_1588496239_090a3dc907$18(a, item),
                new Audioplayer_1588496239_090a3dc907$19(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496239_090a3dc907 a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(Audioplayer_1588496239_090a3dc907 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.trackTitle)
                + a.infoLine(R.string.info_artist, a.trackArtist)
                + a.infoLine(R.string.info_album, a.trackAlbum)
                + a.infoLine(R.string.info_genre, a.trackGenre)
                + a.infoLine(R.string.info_url, a.trackUrl)
                + a.infoLine(R.string.info_description, a.trackDescription));
    }

    static void refreshTrackView(Audioplayer_1588496239_090a3dc907 a) {
        a.refreshControls();
    }
}

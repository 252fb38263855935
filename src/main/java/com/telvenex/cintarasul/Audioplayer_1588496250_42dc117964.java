package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496250_42dc117964_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_42dc117964 extends PlayerActivity {
    String errorText;
    String title, artist, album, genre, lyrics, path;
    boolean infoLoaded;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_42dc117964_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_42dc117964_PlaylistManager.buildLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_42dc117964_PlaylistManager.getLastPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_42dc117964_PlaylistManager.setLastPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1588496250_42dc117964$16(this, item);
    }

    static void applyLoadResult(Audioplayer_1588496250_42dc117964 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new Audioplayer_1588496250_42dc117964$17(a, item),
                new Audioplayer_1588496250_42dc117964$18(a, item),
                new Audioplayer_1588496250_42dc117964$19(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496250_42dc117964 a) {
        a.endInfoRequest();
    }

    static void applyTrackFields(Audioplayer_1588496250_42dc117964 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.title)
                + a.infoLine(R.string.info_artist, a.artist)
                + a.infoLine(R.string.info_album, a.album)
                + a.infoLine(R.string.info_genre, a.genre)
                + a.infoLine(R.string.info_lyrics, a.lyrics)
                + a.infoLine(R.string.info_path, a.path));
    }

    static void refreshTrackView(Audioplayer_1588496250_42dc117964 a) {
        a.refreshControls();
    }
}

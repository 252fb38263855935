package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496250_7e3226a3f8_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_7e3226a3f8 extends PlayerActivity {
    String errorMessage;
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoUrl;
    boolean trackInfoShown;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_7e3226a3f8_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_7e3226a3f8_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_7e3226a3f8_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_7e3226a3f8_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1588496250_7e3226a3f8$16(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496250_7e3226a3f8 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new Audioplayer_1588496250_7e3226a3f8$17(a, item),
                new Audioplayer_1588496250_7e3226a3f8$18(a, item),
                new Audioplayer_1588496250_7e3226a3f8$19(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496250_7e3226a3f8 a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(Audioplayer_1588496250_7e3226a3f8 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_year, a.infoYear)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_url, a.infoUrl));
    }

    static void refreshTrackView(Audioplayer_1588496250_7e3226a3f8 a) {
        a.refreshControls();
    }
}

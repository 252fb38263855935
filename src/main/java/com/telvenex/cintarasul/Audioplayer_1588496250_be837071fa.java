package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496250_be837071fa_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_be837071fa extends PlayerActivity {
    String errorMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
    boolean trackInfoShown;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_be837071fa_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_be837071fa_PlaylistManager.newLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_be837071fa_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_be837071fa_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1588496250_be837071fa$16(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496250_be837071fa a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new Audioplayer_1588496250_be837071fa$17(a, item),
                new Audioplayer_1588496250_be837071fa$18(a, item),
                new Audioplayer_1588496250_be837071fa$19(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496250_be837071fa a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(Audioplayer_1588496250_be837071fa a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_genre, a.infoGenre)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_description, a.infoDescription));
    }

    static void refreshTrackView(Audioplayer_1588496250_be837071fa a) {
        a.refreshControls();
    }
}

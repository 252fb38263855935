package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496250_d8e17208fb_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_d8e17208fb extends PlayerActivity {
    String lastError;
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath;
    boolean infoDialogRequested;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_d8e17208fb_PlaylistManager.getNamePrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_d8e17208fb_PlaylistManager.createIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_d8e17208fb_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_d8e17208fb_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1588496250_d8e17208fb$16(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496250_d8e17208fb a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new Audioplayer_1588496250_d8e17208fb$17(a, item),
                new Audioplayer_1588496250_d8e17208fb$18(a, item),
                new Audioplayer_1588496250_d8e17208fb$19(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496250_d8e17208fb a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(Audioplayer_1588496250_d8e17208fb a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_year, a.infoYear)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_path, a.infoPath));
    }

    static void refreshTrackView(Audioplayer_1588496250_d8e17208fb a) {
        a.refreshControls();
    }
}

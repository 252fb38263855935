package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496239_f0f94cd745_PlaylistManager's playlist.
 */
public class Audioplayer_1588496239_f0f94cd745 extends PlayerActivity {
    String loadErrorMessage;
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum,
            trackInfoGenre, trackInfoComment, trackInfoPath;
    boolean trackInfoReady;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496239_f0f94cd745_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496239_f0f94cd745_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496239_f0f94cd745_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496239_f0f94cd745_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1588496239_f0f94cd745$16(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496239_f0f94cd745 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new Audioplayer_1588496239_f0f94cd745$17(a, item),
                new Audioplayer_1588496239_f0f94cd745$18(a, item),
                new Audioplayer_1588496239_f0f94cd745$19(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496239_f0f94cd745 a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(Audioplayer_1588496239_f0f94cd745 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.trackInfoTitle)
                + a.infoLine(R.string.info_artist, a.trackInfoArtist)
                + a.infoLine(R.string.info_album, a.trackInfoAlbum)
                + a.infoLine(R.string.info_genre, a.trackInfoGenre)
                + a.infoLine(R.string.info_comment, a.trackInfoComment)
                + a.infoLine(R.string.info_path, a.trackInfoPath));
    }

    static void refreshTrackView(Audioplayer_1588496239_f0f94cd745 a) {
        a.refreshControls();
    }
}

package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496250_d2aa128720_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_d2aa128720 extends PlayerActivity {
    String loadErrorMessage;
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath;
    boolean showingTrackInfo;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_d2aa128720_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_d2aa128720_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_d2aa128720_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_d2aa128720_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1588496250_d2aa128720$16(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496250_d2aa128720 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new Audioplayer_1588496250_d2aa128720$17(a, item),
                new Audioplayer_1588496250_d2aa128720$18(a, item),
                new Audioplayer_1588496250_d2aa128720$19(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496250_d2aa128720 a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(Audioplayer_1588496250_d2aa128720 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.trackTitle)
                + a.infoLine(R.string.info_artist, a.trackArtist)
                + a.infoLine(R.string.info_album, a.trackAlbum)
                + a.infoLine(R.string.info_genre, a.trackGenre)
                + a.infoLine(R.string.info_comment, a.trackComment)
                + a.infoLine(R.string.info_path, a.trackPath));
    }

    static void refreshTrackView(Audioplayer_1588496250_d2aa128720 a) {
        a.refreshControls();
    }
}

package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496250_45e7af8157_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_45e7af8157 extends PlayerActivity {
    String errorMessage;
    String trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackPath;
    boolean trackInfoReady;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_45e7af8157_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_45e7af8157_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_45e7af8157_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_45e7af8157_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1588496250_45e7af8157$16(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496250_45e7af8157 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new Audioplayer_1588496250_45e7af8157$17(a, item),
                new Audioplayer_1588496250_45e7af8157$18(a, item),
                new Audioplayer_1588496250_45e7af8157$19(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496250_45e7af8157 a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(Audioplayer_1588496250_45e7af8157 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.trackTitle)
                + a.infoLine(R.string.info_artist, a.trackArtist)
                + a.infoLine(R.string.info_album, a.trackAlbum)
                + a.infoLine(R.string.info_year, a.trackYear)
                + a.infoLine(R.string.info_comment, a.trackComment)
                + a.infoLine(R.string.info_path, a.trackPath));
    }

    static void refreshTrackView(Audioplayer_1588496250_45e7af8157 a) {
        a.refreshControls();
    }
}

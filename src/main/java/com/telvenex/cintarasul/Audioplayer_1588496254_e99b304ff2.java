package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496254_e99b304ff2_PlaylistManager's playlist.
 */
public class Audioplayer_1588496254_e99b304ff2 extends PlayerActivity {
    String loadErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
    boolean showingTrackInfo;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496254_e99b304ff2_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496254_e99b304ff2_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496254_e99b304ff2_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496254_e99b304ff2_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1588496254_e99b304ff2$16(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496254_e99b304ff2 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new Audioplayer_1588496254_e99b304ff2$17(a, item),
                new Audioplayer_1588496254_e99b304ff2$18(a, item),
                new Audioplayer_1588496254_e99b304ff2$19(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496254_e99b304ff2 a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(Audioplayer_1588496254_e99b304ff2 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_genre, a.infoGenre)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_location, a.infoLocation));
    }

    static void refreshTrackView(Audioplayer_1588496254_e99b304ff2 a) {
        a.refreshControls();
    }
}

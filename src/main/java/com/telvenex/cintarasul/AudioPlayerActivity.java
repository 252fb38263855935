package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496227_2abd962c4d_PlaylistManager's playlist.
 */
public class AudioPlayerActivity extends PlayerActivity {
    String loadErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription;
    boolean trackInfoReady;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496227_2abd962c4d_PlaylistManager.getScope();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496227_2abd962c4d_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496227_2abd962c4d_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496227_2abd962c4d_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new AudioPlayerActivity$16(this, item);
    }

    static void handleLoadResult(AudioPlayerActivity a, AudioItem item, LoadResult result) {
        a.showLoadResult(result, new AudioPlayerActivity$17(a, item),
                new AudioPlayerActivity$18(a, item), new AudioPlayerActivity$19(a));
    }

    static void cancelTrackInfoRequest(AudioPlayerActivity a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(AudioPlayerActivity a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_year, a.infoYear)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_description, a.infoDescription));
    }

    static void refreshTrackView(AudioPlayerActivity a) {
        a.refreshControls();
    }
}

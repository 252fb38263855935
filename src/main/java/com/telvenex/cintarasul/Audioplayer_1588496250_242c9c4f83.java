package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496250_242c9c4f83_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_242c9c4f83 extends PlayerActivity {
    String lastErrorMessage;
    String audioTitle_16, audioArtist_16, audioPeriod_16,
            audioAlbum_16, audioAuthor_16, audioDuration_16;
    boolean isPlaying;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_242c9c4f83_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_242c9c4f83_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_242c9c4f83_PlaylistManager.getPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_242c9c4f83_PlaylistManager.setPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1588496250_242c9c4f83$16(this, item);
    }

    void handleLoadResult(AudioItem item, LoadResult result) {
        showLoadResult(result, new Audioplayer_1588496250_242c9c4f83$17(this, item),
                new Audioplayer_1588496250_242c9c4f83$18(this, item),
                new Audioplayer_1588496250_242c9c4f83$19(this));
    }

    void cancelTrackInfoRequest() {
        endInfoRequest();
    }

    void updateMetadata() {
        setInfoText(infoLine(R.string.info_title, audioTitle_16)
                + infoLine(R.string.info_artist, audioArtist_16)
                + infoLine(R.string.info_period, audioPeriod_16)
                + infoLine(R.string.info_album, audioAlbum_16)
                + infoLine(R.string.info_author, audioAuthor_16)
                + infoLine(R.string.info_duration, audioDuration_16));
    }

    void updateControls() {
        refreshControls();
    }
}

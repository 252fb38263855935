package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496250_056b49f57b_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_056b49f57b extends PlayerActivity {
    String errorMessage;
    String trackTitle, trackArtist, trackAlbum, trackComment, trackFileName, trackPath;
    boolean trackInfoAvailable;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_056b49f57b_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_056b49f57b_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_056b49f57b_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_056b49f57b_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1588496250_056b49f57b$16(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496250_056b49f57b a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new Audioplayer_1588496250_056b49f57b$17(a, item),
                new Audioplayer_1588496250_056b49f57b$18(a, item),
                new Audioplayer_1588496250_056b49f57b$19(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496250_056b49f57b a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(Audioplayer_1588496250_056b49f57b a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.trackTitle)
                + a.infoLine(R.string.info_artist, a.trackArtist)
                + a.infoLine(R.string.info_album, a.trackAlbum)
                + a.infoLine(R.string.info_comment, a.trackComment)
                + a.infoLine(R.string.info_file_name, a.trackFileName)
                + a.infoLine(R.string.info_path, a.trackPath));
    }

    static void refreshTrackView(Audioplayer_1588496250_056b49f57b a) {
        a.refreshControls();
    }
}

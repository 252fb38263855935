package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496250_5d097473df_PlaylistManager's playlist.
 */
public class Audioplayer_1588496250_5d097473df extends PlayerActivity {
    String errorMessage;
    String infoTitle, infoArtist, infoAlbum, infoComment, infoFileName, infoDescription;
    boolean trackInfoShown;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496250_5d097473df_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496250_5d097473df_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496250_5d097473df_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_5d097473df_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1588496250_5d097473df$16(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496250_5d097473df a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new Audioplayer_1588496250_5d097473df$17(a, item),
                new Audioplayer_1588496250_5d097473df$18(a, item),
                new Audioplayer_1588496250_5d097473df$19(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496250_5d097473df a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(Audioplayer_1588496250_5d097473df a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.infoTitle)
                + a.infoLine(R.string.info_artist, a.infoArtist)
                + a.infoLine(R.string.info_album, a.infoAlbum)
                + a.infoLine(R.string.info_comment, a.infoComment)
                + a.infoLine(R.string.info_file_name, a.infoFileName)
                + a.infoLine(R.string.info_description, a.infoDescription));
    }

    static void refreshTrackView(Audioplayer_1588496250_5d097473df a) {
        a.refreshControls();
    }
}

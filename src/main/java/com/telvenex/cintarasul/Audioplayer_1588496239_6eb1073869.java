package com.telvenex.cintarasul;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1588496239_6eb1073869_PlaylistManager's playlist.
 */
public class Audioplayer_1588496239_6eb1073869 extends PlayerActivity {
    String audioLoadError;
    String editTrackTitle, editTrackArtist, editTrackAlbum,
            editTrackDescription, editTrackLocation, editTrackType;
    boolean editingTrack;

    @Override
    String playlistPrefix() {
        return Audioplayer_1588496239_6eb1073869_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1588496239_6eb1073869_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588496239_6eb1073869_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496239_6eb1073869_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    MediaSource.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1588496239_6eb1073869$16(this, item);
    }

    static void handleLoadResult(Audioplayer_1588496239_6eb1073869 a, AudioItem item,
            LoadResult result) {
        a.showLoadResult(result, new Audioplayer_1588496239_6eb1073869$17(a, item),
                new Audioplayer_1588496239_6eb1073869$18(a, item),
                new Audioplayer_1588496239_6eb1073869$19(a));
    }

    static void cancelTrackInfoRequest(Audioplayer_1588496239_6eb1073869 a) {
        a.endInfoRequest();
    }

    static void updateTrackInfo(Audioplayer_1588496239_6eb1073869 a) {
        a.setInfoText(a.infoLine(R.string.info_title, a.editTrackTitle)
                + a.infoLine(R.string.info_artist, a.editTrackArtist)
                + a.infoLine(R.string.info_album, a.editTrackAlbum)
                + a.infoLine(R.string.info_description, a.editTrackDescription)
                + a.infoLine(R.string.info_location, a.editTrackLocation)
                + a.infoLine(R.string.info_type, a.editTrackType));
    }

    static void refreshTrackView(Audioplayer_1588496239_6eb1073869 a) {
        a.refreshControls();
    }
}

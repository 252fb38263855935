/*
 * Fills the player's track-info fields once a lookup answers, then shows the info dialog. Title
 * and URL always come from the audio item, and the comment is always blank.
 */
package com.telvenex.cintarasul;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
    
    final AudioItem item;
    
    final Audioplayer_1588496250_9e698d9f69 outer;

    TrackInfoLoadedCallback(Audioplayer_1588496250_9e698d9f69 audioPlayer, AudioItem audioItem) {
        outer = audioPlayer;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(PlayerActivity.DIALOG_READING_INFO);
        outer.cancelTrackInfoRequest();
        outer.infoTitle = item.title;
        // A null result blanks artist, album and genre instead of leaving the previous track's
        // values.
        if (info != null) {
            outer.infoArtist = info.artist;
            outer.infoAlbum = info.album;
            outer.infoGenre = info.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoUrl = item.url;
        outer.updateTrackInfo();
        outer.trackInfoShown = true;
        // Here the track is refreshed after updateTrackInfo, just before the dialog opens.
        outer.refreshTrack();
        outer.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}

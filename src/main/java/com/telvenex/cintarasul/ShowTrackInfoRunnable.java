/*
 * Shows the track-info dialog for one audio item using only the item's own data. Any pending info
 * request is cancelled and the reading dialog removed. The player's fields get the item's title
 * and URL, with artist, album, genre and comment blanked.
 */
package com.telvenex.cintarasul;

/**
 * Unlike TrackInfoLoadedCallback, this refreshes the track before filling the fields.
 */
final class ShowTrackInfoRunnable implements Runnable {
    
    final AudioItem item;
    
    final Audioplayer_1588496250_9e698d9f69 outer;

    ShowTrackInfoRunnable(Audioplayer_1588496250_9e698d9f69 audioPlayer, AudioItem audioItem) {
        outer = audioPlayer;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(PlayerActivity.DIALOG_READING_INFO);
        outer.cancelTrackInfoRequest();
        outer.refreshTrack();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoUrl = item.url;
        outer.updateTrackInfo();
        outer.trackInfoShown = true;
        outer.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}

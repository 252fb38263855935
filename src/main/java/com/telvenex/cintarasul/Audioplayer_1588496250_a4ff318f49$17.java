package com.telvenex.cintarasul;

/**
 * Fills the owner's info fields for the item, replaces dialog 3 with dialog 2, and marks the info
 * ready.
 */
final class Audioplayer_1588496250_a4ff318f49$17 implements TrackInfoCallback {
    final Audioplayer_1588496250_a4ff318f49 owner;
    final AudioItem item;

    Audioplayer_1588496250_a4ff318f49$17(final Audioplayer_1588496250_a4ff318f49 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1588496250_a4ff318f49.cancelTrackInfoRequest(owner);
        owner.infoTitle = item.title;

        // A null trackInfo still shows the dialog, with artist, album and year empty. Genre is
        // always empty.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }

        owner.infoGenre = "";
        owner.infoLocation = item.location;
        Audioplayer_1588496250_a4ff318f49.updateTrackInfo(owner);
        owner.trackInfoReady = true;
        Audioplayer_1588496250_a4ff318f49.refreshTrackView(owner);
        owner.showDialog(2);
    }
}

package com.telvenex.cintarasul;

final class Audioplayer_1588496250_a16e0798d1$17
        implements TrackInfoCallback {
    final Audioplayer_1588496250_a16e0798d1 owner;
    final AudioItem item;

    Audioplayer_1588496250_a16e0798d1$17(Audioplayer_1588496250_a16e0798d1 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Fills the info fields from the track info, or leaves them blank when it is null. The comment
     * is always cleared, and dialog 3 is replaced by dialog 2.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1588496250_a16e0798d1.cancelTrackInfoRequest(owner);
        owner.infoTitle = item.title;
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        }
        else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoComment = "";
        owner.infoLocation = item.location;
        Audioplayer_1588496250_a16e0798d1.updateTrackInfo(owner);
        owner.trackInfoLoaded = true;
        Audioplayer_1588496250_a16e0798d1.refreshTrackView(owner);
        owner.showDialog(2);
    }
}

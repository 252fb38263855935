package com.telvenex.cintarasul;

final class Audioplayer_1588496250_a16e0798d1$18
        implements Runnable {
    final Audioplayer_1588496250_a16e0798d1 owner;
    final AudioItem item;

    Audioplayer_1588496250_a16e0798d1$18(Audioplayer_1588496250_a16e0798d1 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1588496250_a16e0798d1.cancelTrackInfoRequest(owner);
        Audioplayer_1588496250_a16e0798d1.refreshTrackView(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoLocation = item.location;
        Audioplayer_1588496250_a16e0798d1.updateTrackInfo(owner);
        owner.trackInfoLoaded = true;
        owner.showDialog(2);
    }
}

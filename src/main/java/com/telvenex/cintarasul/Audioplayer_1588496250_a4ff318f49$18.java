package com.telvenex.cintarasul;

/**
 * Fallback that shows dialog 2 with only the item's title and location; every other info field is
 * set empty.
 */
final class Audioplayer_1588496250_a4ff318f49$18 implements Runnable {
    final Audioplayer_1588496250_a4ff318f49 owner;
    final AudioItem item;

    Audioplayer_1588496250_a4ff318f49$18(final Audioplayer_1588496250_a4ff318f49 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1588496250_a4ff318f49.cancelTrackInfoRequest(owner);
        Audioplayer_1588496250_a4ff318f49.refreshTrackView(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoGenre = "";
        owner.infoLocation = item.location;
        Audioplayer_1588496250_a4ff318f49.updateTrackInfo(owner);
        // Set only after every info field has been filled.
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }
}

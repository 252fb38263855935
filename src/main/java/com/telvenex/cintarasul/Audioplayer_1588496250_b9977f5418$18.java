package com.telvenex.cintarasul;

final class Audioplayer_1588496250_b9977f5418$18 implements Runnable {

    /**
     * Fallback that shows dialog 2 with only the item's title and location. Artist, album, year
     * and comment are blanked.
     */
    @Override public final void run()
    {
        owner.removeDialog(3);

        Audioplayer_1588496250_b9977f5418.cancelTrackInfoRequest(owner);

        Audioplayer_1588496250_b9977f5418.refreshTrackView(owner);

        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoLocation = item.location;
        Audioplayer_1588496250_b9977f5418.updateTrackInfo(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    Audioplayer_1588496250_b9977f5418$18(Audioplayer_1588496250_b9977f5418 outer, AudioItem item_p)
    {
        owner = outer;
        item = item_p;
    }

    final Audioplayer_1588496250_b9977f5418 owner;
    final AudioItem item;
}

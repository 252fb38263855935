package com.telvenex.cintarasul;

final class Audioplayer_1588496250_b9977f5418$17 implements TrackInfoCallback {

    /**
     * Shows dialog 2 with details from the track info, after closing dialog 3.
     */
    @Override public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);

        Audioplayer_1588496250_b9977f5418.cancelTrackInfoRequest(owner);

        owner.infoTitle = item.title;
        // A null result blanks artist, album and year, so values from a previous track never
        // remain.
        if (trackinfo != null)
        {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoYear = trackinfo.year;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoComment = "";
        owner.infoLocation = item.location;

        Audioplayer_1588496250_b9977f5418.updateTrackInfo(owner);

        // Set before showDialog so the dialog is built in the track-info state.
        owner.showingTrackInfo = true;

        Audioplayer_1588496250_b9977f5418.refreshTrackView(owner);

        owner.showDialog(2);
        return;
    }

    Audioplayer_1588496250_b9977f5418$17(Audioplayer_1588496250_b9977f5418 outer, AudioItem item_p)
    {
        owner = outer;
        item = item_p;
    }

    final Audioplayer_1588496250_b9977f5418 owner;
    final AudioItem item;
}

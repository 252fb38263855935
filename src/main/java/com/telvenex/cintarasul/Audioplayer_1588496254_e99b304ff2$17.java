package com.telvenex.cintarasul;

final class Audioplayer_1588496254_e99b304ff2$17 implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
        owner.removeDialog(3);
        Audioplayer_1588496254_e99b304ff2.cancelTrackInfoRequest(owner);
        owner.infoTitle = item.title;
        // A null trackinfo blanks artist, album and genre, so values from an earlier track do not
        // carry over.
        if(trackinfo != null)
        {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoGenre = trackinfo.genre;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        // The comment is always cleared, whether or not track info arrived.
        owner.infoComment = "";
        owner.infoLocation = item.location;
        Audioplayer_1588496254_e99b304ff2.updateTrackInfo(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1588496254_e99b304ff2.refreshTrackView(owner);
        owner.showDialog(2);
    }

    final Audioplayer_1588496254_e99b304ff2 owner;
    final AudioItem item;

    Audioplayer_1588496254_e99b304ff2$17(Audioplayer_1588496254_e99b304ff2 outer, AudioItem audioitem)
    {
        owner = outer;
        item = audioitem;
    }
}

package com.telvenex.cintarasul;

final class Audioplayer_1588496254_e99b304ff2$18
    implements Runnable
{

    @Override
    public final void run()
    {
        // This follows the same steps as the track-info callback but with no track info. Here
        // refreshTrackView runs before the fields are filled rather than after showingTrackInfo is set.
        owner.removeDialog(3);
        Audioplayer_1588496254_e99b304ff2.cancelTrackInfoRequest(owner);
        Audioplayer_1588496254_e99b304ff2.refreshTrackView(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoLocation = item.location;
        Audioplayer_1588496254_e99b304ff2.updateTrackInfo(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    final Audioplayer_1588496254_e99b304ff2 owner;
    final AudioItem item;

    Audioplayer_1588496254_e99b304ff2$18(Audioplayer_1588496254_e99b304ff2 outer, AudioItem audioitem)
    {
        owner = outer;
        item = audioitem;
    }
}

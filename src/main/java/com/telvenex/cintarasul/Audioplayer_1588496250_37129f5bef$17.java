package com.telvenex.cintarasul;

final class Audioplayer_1588496250_37129f5bef$17 implements TrackInfoCallback {

	Audioplayer_1588496250_37129f5bef$17(Audioplayer_1588496250_37129f5bef activity, AudioItem audioitem)
    {
        super();
        owner = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo result)
    {
        owner.removeDialog(3);
        Audioplayer_1588496250_37129f5bef.cancelTrackInfoRequest(owner);
        owner.trackTitle = item.title;
        if(result != null)
        {
            owner.trackArtist = result.artist;
            owner.trackAlbum = result.album;
            owner.trackYear = result.year;
        } else
        {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }
        owner.trackComment = "";
        owner.trackPath = item.path;
        Audioplayer_1588496250_37129f5bef.updateTrackInfo(owner);
        owner.trackInfoReady = true;
        Audioplayer_1588496250_37129f5bef.refreshTrackView(owner);
        owner.showDialog(2);
    }

    final Audioplayer_1588496250_37129f5bef owner;
    final AudioItem item;
}

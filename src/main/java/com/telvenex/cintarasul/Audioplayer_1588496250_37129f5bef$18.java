package com.telvenex.cintarasul;

final class Audioplayer_1588496250_37129f5bef$18 implements Runnable {

	Audioplayer_1588496250_37129f5bef$18(Audioplayer_1588496250_37129f5bef activity, AudioItem audioitem)
    {
        super();
        owner = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1588496250_37129f5bef.cancelTrackInfoRequest(owner);
        Audioplayer_1588496250_37129f5bef.refreshTrackView(owner);
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackComment = "";
        owner.trackPath = item.path;
        Audioplayer_1588496250_37129f5bef.updateTrackInfo(owner);
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }

    final Audioplayer_1588496250_37129f5bef owner;
    final AudioItem item;
}

package com.telvenex.cintarasul;

final class Audioplayer_1588496250_378a9a0b1c$18 implements Runnable {

    final Audioplayer_1588496250_378a9a0b1c activity;
    final AudioItem item;
    
    Audioplayer_1588496250_378a9a0b1c$18(Audioplayer_1588496250_378a9a0b1c audioplayer_1588496250_378a9a0b1c, AudioItem audioitem) {
        activity = audioplayer_1588496250_378a9a0b1c;
        item = audioitem;
    }

    @Override
    public final void run() {
        // Keeps only the title and path and blanks the other track fields. Unlike the
        // TrackInfoCallback, this runs refreshTrackView before the fields are set.
        activity.removeDialog(3);
        Audioplayer_1588496250_378a9a0b1c.cancelTrackInfoRequest(activity);
        Audioplayer_1588496250_378a9a0b1c.refreshTrackView(activity);
        activity.trackTitle = item.title;
        activity.trackComment = "";
        activity.trackGenre = "";
        activity.trackAlbum = "";
        activity.trackArtist = "";
        activity.trackPath = item.path;
        Audioplayer_1588496250_378a9a0b1c.updateTrackInfo(activity);
        activity.showTrackInfo = true;
        activity.showDialog(2);
    }
}

package com.telvenex.cintarasul;

final class Audioplayer_1588496250_378a9a0b1c$17 implements TrackInfoCallback {

    final Audioplayer_1588496250_378a9a0b1c activity;
    final AudioItem item;
    
    Audioplayer_1588496250_378a9a0b1c$17(Audioplayer_1588496250_378a9a0b1c audioplayer_1588496250_378a9a0b1c, AudioItem audioitem) {
        activity = audioplayer_1588496250_378a9a0b1c;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown. removeDialog also discards it, so it is
        // rebuilt the next time it is shown.
        activity.removeDialog(3);
        Audioplayer_1588496250_378a9a0b1c.cancelTrackInfoRequest(activity);
        activity.trackTitle = item.title;
        if(trackinfo != null) {
            activity.trackArtist = trackinfo.artist;
            activity.trackAlbum = trackinfo.album;
            activity.trackGenre = trackinfo.genre;
        } else {
            // Without track info the fields are blanked, so no values from an earlier track
            // remain.
            Audioplayer_1588496250_378a9a0b1c audioplayer_1588496250_378a9a0b1c = activity;
            audioplayer_1588496250_378a9a0b1c.trackGenre = "";
            audioplayer_1588496250_378a9a0b1c.trackAlbum = "";
            audioplayer_1588496250_378a9a0b1c.trackArtist = "";
        }
        activity.trackComment = "";
        activity.trackPath = item.path;
        Audioplayer_1588496250_378a9a0b1c.updateTrackInfo(activity);
        activity.showTrackInfo = true;
        Audioplayer_1588496250_378a9a0b1c.refreshTrackView(activity);
        // Shown last, after every track field is set.
        activity.showDialog(2);
    }
}

package com.telvenex.cintarasul;

final class Audioplayer_1588496250_378a9a0b1c$17 implements TrackInfoCallback {

    final Audioplayer_1588496250_378a9a0b1c this$0;
    final AudioItem val$a;
    
    Audioplayer_1588496250_378a9a0b1c$17(Audioplayer_1588496250_378a9a0b1c audioplayer_1588496250_378a9a0b1c, AudioItem audioitem) {
        this$0 = audioplayer_1588496250_378a9a0b1c;
        val$a = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown. removeDialog also discards it, so it is
        // rebuilt the next time it is shown.
        this$0.removeDialog(3);
        Audioplayer_1588496250_378a9a0b1c.access$5300(this$0);
        this$0.trackTitle = val$a.title;
        if(trackinfo != null) {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackGenre = trackinfo.genre;
        } else {
            // Without track info the fields are blanked, so no values from an earlier track
            // remain.
            Audioplayer_1588496250_378a9a0b1c audioplayer_1588496250_378a9a0b1c = this$0;
            audioplayer_1588496250_378a9a0b1c.trackGenre = "";
            audioplayer_1588496250_378a9a0b1c.trackAlbum = "";
            audioplayer_1588496250_378a9a0b1c.trackArtist = "";
        }
        this$0.trackComment = "";
        this$0.trackPath = val$a.path;
        Audioplayer_1588496250_378a9a0b1c.access$5100(this$0);
        this$0.showTrackInfo = true;
        Audioplayer_1588496250_378a9a0b1c.access$5500(this$0);
        // Shown last, after every track field is set.
        this$0.showDialog(2);
    }
}

package com.telvenex.cintarasul;

final class Audioplayer_1588496250_378a9a0b1c$18 implements Runnable {

    final Audioplayer_1588496250_378a9a0b1c this$0;
    final AudioItem val$a;
    
    Audioplayer_1588496250_378a9a0b1c$18(Audioplayer_1588496250_378a9a0b1c audioplayer_1588496250_378a9a0b1c, AudioItem audioitem) {
        this$0 = audioplayer_1588496250_378a9a0b1c;
        val$a = audioitem;
    }

    @Override
    public final void run() {
        // Keeps only the title and path and blanks the other track fields. Unlike the
        // TrackInfoCallback, this runs access$5500 before the fields are set.
        this$0.removeDialog(3);
        Audioplayer_1588496250_378a9a0b1c.access$5300(this$0);
        Audioplayer_1588496250_378a9a0b1c.access$5500(this$0);
        this$0.trackTitle = val$a.title;
        this$0.trackComment = "";
        this$0.trackGenre = "";
        this$0.trackAlbum = "";
        this$0.trackArtist = "";
        this$0.trackPath = val$a.path;
        Audioplayer_1588496250_378a9a0b1c.access$5100(this$0);
        this$0.showTrackInfo = true;
        this$0.showDialog(2);
    }
}

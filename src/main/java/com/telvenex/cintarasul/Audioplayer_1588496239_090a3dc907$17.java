package com.telvenex.cintarasul;

final class Audioplayer_1588496239_090a3dc907$17 implements TrackInfoCallback {
    final Audioplayer_1588496239_090a3dc907 this$0;
    final AudioItem val$a;

    Audioplayer_1588496239_090a3dc907$17(Audioplayer_1588496239_090a3dc907 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$a = audioItem;
    }

    /**
     * A null trackInfo leaves title, artist and album empty. Genre is always cleared, and the
     * description always comes from the audio item.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1588496239_090a3dc907.access$5300(this.this$0);
        this.this$0.trackUrl = this.val$a.url;
        if (trackInfo != null) {
            this.this$0.trackTitle = trackInfo.title;
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
        } else {
            this.this$0.trackTitle = "";
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
        }
        this.this$0.trackGenre = "";
        this.this$0.trackDescription = this.val$a.description;
        Audioplayer_1588496239_090a3dc907.access$5100(this.this$0);
        // Set after the fields are filled and before access$5500 and showDialog(2) run.
        this.this$0.trackInfoLoaded = true;
        Audioplayer_1588496239_090a3dc907.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}

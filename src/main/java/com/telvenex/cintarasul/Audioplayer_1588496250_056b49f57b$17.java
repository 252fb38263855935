package com.telvenex.cintarasul;

final class Audioplayer_1588496250_056b49f57b$17 implements TrackInfoCallback {
    final /* synthetic */ Audioplayer_1588496250_056b49f57b this$0;
    final /* synthetic */ AudioItem val$a;

    Audioplayer_1588496250_056b49f57b$17(Audioplayer_1588496250_056b49f57b audioplayer_1588496250_056b49f57b, AudioItem audioItem) {
        this.this$0 = audioplayer_1588496250_056b49f57b;
        this.val$a = audioItem;
    }

    /**
     * Closes dialog 3 and fills the track fields from trackInfo. When trackInfo is null, empty
     * strings are used so the fields are never null. trackInfoAvailable is set before dialog 2 is
     * shown.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1588496250_056b49f57b.access$5300(this.this$0);
        this.this$0.trackFileName = this.val$a.fileName;
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackTitle = trackInfo.title;
            this.this$0.trackAlbum = trackInfo.album;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackTitle = "";
            this.this$0.trackAlbum = "";
        }
        // There is never a comment value; it is always cleared.
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$a.path;
        Audioplayer_1588496250_056b49f57b.access$5100(this.this$0);
        this.this$0.trackInfoAvailable = true;
        Audioplayer_1588496250_056b49f57b.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}

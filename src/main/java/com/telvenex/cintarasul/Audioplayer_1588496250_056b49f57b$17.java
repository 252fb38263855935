package com.telvenex.cintarasul;

final class Audioplayer_1588496250_056b49f57b$17 implements TrackInfoCallback {
    final /* synthetic */ Audioplayer_1588496250_056b49f57b activity;
    final /* synthetic */ AudioItem item;

    Audioplayer_1588496250_056b49f57b$17(Audioplayer_1588496250_056b49f57b audioplayer_1588496250_056b49f57b, AudioItem audioItem) {
        this.activity = audioplayer_1588496250_056b49f57b;
        this.item = audioItem;
    }

    /**
     * Closes dialog 3 and fills the track fields from trackInfo. When trackInfo is null, empty
     * strings are used so the fields are never null. trackInfoAvailable is set before dialog 2 is
     * shown.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1588496250_056b49f57b.cancelTrackInfoRequest(this.activity);
        this.activity.trackFileName = this.item.fileName;
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackTitle = trackInfo.title;
            this.activity.trackAlbum = trackInfo.album;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackTitle = "";
            this.activity.trackAlbum = "";
        }
        // There is never a comment value; it is always cleared.
        this.activity.trackComment = "";
        this.activity.trackPath = this.item.path;
        Audioplayer_1588496250_056b49f57b.updateTrackInfo(this.activity);
        this.activity.trackInfoAvailable = true;
        Audioplayer_1588496250_056b49f57b.refreshTrackView(this.activity);
        this.activity.showDialog(2);
    }
}

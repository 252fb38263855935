package com.telvenex.cintarasul;

final class Audioplayer_1588496239_090a3dc907$17 implements TrackInfoCallback {
    final Audioplayer_1588496239_090a3dc907 activity;
    final AudioItem item;

    Audioplayer_1588496239_090a3dc907$17(Audioplayer_1588496239_090a3dc907 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    /**
     * A null trackInfo leaves title, artist and album empty. Genre is always cleared, and the
     * description always comes from the audio item.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1588496239_090a3dc907.cancelTrackInfoRequest(this.activity);
        this.activity.trackUrl = this.item.url;
        if (trackInfo != null) {
            this.activity.trackTitle = trackInfo.title;
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
        } else {
            this.activity.trackTitle = "";
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
        }
        this.activity.trackGenre = "";
        this.activity.trackDescription = this.item.description;
        Audioplayer_1588496239_090a3dc907.updateTrackInfo(this.activity);
        // Set after the fields are filled and before refreshTrackView and showDialog(2) run.
        this.activity.trackInfoLoaded = true;
        Audioplayer_1588496239_090a3dc907.refreshTrackView(this.activity);
        this.activity.showDialog(2);
    }
}

package com.telvenex.cintarasul;

/**
 * Used when no track info arrives. It fills the same fields as the callback path, with title,
 * artist, album and genre empty and the description from the audio item.
 */
final class Audioplayer_1588496239_090a3dc907$18 implements Runnable {
    final Audioplayer_1588496239_090a3dc907 activity;
    final AudioItem item;

    Audioplayer_1588496239_090a3dc907$18(Audioplayer_1588496239_090a3dc907 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1588496239_090a3dc907.cancelTrackInfoRequest(this.activity);
        Audioplayer_1588496239_090a3dc907.refreshTrackView(this.activity);
        this.activity.trackUrl = this.item.url;
        this.activity.trackTitle = "";
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackDescription = this.item.description;
        Audioplayer_1588496239_090a3dc907.updateTrackInfo(this.activity);
        this.activity.trackInfoLoaded = true;
        this.activity.showDialog(2);
    }
}

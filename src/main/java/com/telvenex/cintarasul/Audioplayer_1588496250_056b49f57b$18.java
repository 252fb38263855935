package com.telvenex.cintarasul;

final class Audioplayer_1588496250_056b49f57b$18 implements Runnable {
    final /* synthetic */ Audioplayer_1588496250_056b49f57b activity;
    final /* synthetic */ AudioItem item;

    Audioplayer_1588496250_056b49f57b$18(Audioplayer_1588496250_056b49f57b audioplayer_1588496250_056b49f57b, AudioItem audioItem) {
        this.activity = audioplayer_1588496250_056b49f57b;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1588496250_056b49f57b.cancelTrackInfoRequest(this.activity);
        Audioplayer_1588496250_056b49f57b.refreshTrackView(this.activity);
        this.activity.trackFileName = this.item.fileName;
        this.activity.trackArtist = "";
        this.activity.trackTitle = "";
        this.activity.trackAlbum = "";
        this.activity.trackComment = "";
        this.activity.trackPath = this.item.path;
        Audioplayer_1588496250_056b49f57b.updateTrackInfo(this.activity);
        // Set even without real info, so the file name and path are still shown in dialog 2.
        this.activity.trackInfoAvailable = true;
        this.activity.showDialog(2);
    }
}

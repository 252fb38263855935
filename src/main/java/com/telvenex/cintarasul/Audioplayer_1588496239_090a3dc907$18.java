package com.telvenex.cintarasul;

/**
 * Used when no track info arrives. It fills the same fields as the callback path, with title,
 * artist, album and genre empty and the description from the audio item.
 */
final class Audioplayer_1588496239_090a3dc907$18 implements Runnable {
    final Audioplayer_1588496239_090a3dc907 this$0;
    final AudioItem val$a;

    Audioplayer_1588496239_090a3dc907$18(Audioplayer_1588496239_090a3dc907 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$a = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1588496239_090a3dc907.access$5300(this.this$0);
        Audioplayer_1588496239_090a3dc907.access$5500(this.this$0);
        this.this$0.trackUrl = this.val$a.url;
        this.this$0.trackTitle = "";
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackGenre = "";
        this.this$0.trackDescription = this.val$a.description;
        Audioplayer_1588496239_090a3dc907.access$5100(this.this$0);
        this.this$0.trackInfoLoaded = true;
        this.this$0.showDialog(2);
    }
}

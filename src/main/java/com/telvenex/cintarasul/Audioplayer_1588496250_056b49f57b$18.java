package com.telvenex.cintarasul;

final class Audioplayer_1588496250_056b49f57b$18 implements Runnable {
    final /* synthetic */ Audioplayer_1588496250_056b49f57b this$0;
    final /* synthetic */ AudioItem val$a;

    Audioplayer_1588496250_056b49f57b$18(Audioplayer_1588496250_056b49f57b audioplayer_1588496250_056b49f57b, AudioItem audioItem) {
        this.this$0 = audioplayer_1588496250_056b49f57b;
        this.val$a = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1588496250_056b49f57b.access$5300(this.this$0);
        Audioplayer_1588496250_056b49f57b.access$5500(this.this$0);
        this.this$0.trackFileName = this.val$a.fileName;
        this.this$0.trackArtist = "";
        this.this$0.trackTitle = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$a.path;
        Audioplayer_1588496250_056b49f57b.access$5100(this.this$0);
        // Set even without real info, so the file name and path are still shown in dialog 2.
        this.this$0.trackInfoAvailable = true;
        this.this$0.showDialog(2);
    }
}

package com.telvenex.cintarasul;

/**
 * Shows dialog 2 for the item with only title and description. All other fields are cleared, so
 * nothing from an earlier item remains.
 */
final class AudioPlayerActivity$18 implements Runnable {
    final AudioPlayerActivity this$0;
    final AudioItem val$item;

    AudioPlayerActivity$18(AudioPlayerActivity audioPlayerActivity, AudioItem audioItem) {
        this.this$0 = audioPlayerActivity;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        AudioPlayerActivity.access$5300(this.this$0);
        AudioPlayerActivity.access$5500(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        AudioPlayerActivity.access$5100(this.this$0);
        this.this$0.trackInfoReady = true;
        this.this$0.showDialog(2);
    }
}

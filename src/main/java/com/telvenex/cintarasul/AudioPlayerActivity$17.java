package com.telvenex.cintarasul;

/**
 * Fills the info fields for one item and shows dialog 2 in place of dialog 3.
 */
final class AudioPlayerActivity$17 implements TrackInfoCallback {
    final AudioPlayerActivity this$0;
    final AudioItem val$item;

    AudioPlayerActivity$17(AudioPlayerActivity audioPlayerActivity, AudioItem audioItem) {
        this.this$0 = audioPlayerActivity;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        AudioPlayerActivity.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoYear = trackInfo.year;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
        }
        // Comment is always cleared, even when track info is present.
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        AudioPlayerActivity.access$5100(this.this$0);
        this.this$0.trackInfoReady = true;
        AudioPlayerActivity.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}

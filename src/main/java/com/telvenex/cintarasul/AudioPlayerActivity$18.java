package com.telvenex.cintarasul;

/**
 * Shows dialog 2 for the item with only title and description. All other fields are cleared, so
 * nothing from an earlier item remains.
 */
final class AudioPlayerActivity$18 implements Runnable {
    final AudioPlayerActivity activity;
    final AudioItem item;

    AudioPlayerActivity$18(AudioPlayerActivity audioPlayerActivity, AudioItem audioItem) {
        this.activity = audioPlayerActivity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioPlayerActivity.cancelTrackInfoRequest(this.activity);
        AudioPlayerActivity.refreshTrackView(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        AudioPlayerActivity.updateTrackInfo(this.activity);
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}

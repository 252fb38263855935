package com.telvenex.cintarasul;

/**
 * Fills the info fields for one item and shows dialog 2 in place of dialog 3.
 */
final class AudioPlayerActivity$17 implements TrackInfoCallback {
    final AudioPlayerActivity activity;
    final AudioItem item;

    AudioPlayerActivity$17(AudioPlayerActivity audioPlayerActivity, AudioItem audioItem) {
        this.activity = audioPlayerActivity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        AudioPlayerActivity.cancelTrackInfoRequest(this.activity);
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        // Comment is always cleared, even when track info is present.
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        AudioPlayerActivity.updateTrackInfo(this.activity);
        this.activity.trackInfoReady = true;
        AudioPlayerActivity.refreshTrackView(this.activity);
        this.activity.showDialog(2);
    }
}

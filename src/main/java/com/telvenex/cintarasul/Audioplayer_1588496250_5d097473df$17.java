package com.telvenex.cintarasul;

final class Audioplayer_1588496250_5d097473df$17 implements TrackInfoCallback {
  final Audioplayer_1588496250_5d097473df activity;
  
  final AudioItem audioItem;
  
  Audioplayer_1588496250_5d097473df$17(Audioplayer_1588496250_5d097473df activity, AudioItem audioItem) {
    this.activity = activity;
    this.audioItem = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // Dialog 3 is removed before dialog 2 is shown with the new info fields.
    this.activity.removeDialog(3);
    Audioplayer_1588496250_5d097473df.cancelTrackInfoRequest(this.activity);
    this.activity.infoFileName = this.audioItem.fileName;
    // A null trackInfo still opens the dialog, with title, artist and album blank.
    if (trackInfo != null) {
      this.activity.infoTitle = trackInfo.title;
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoAlbum = trackInfo.album;
    } else {
      this.activity.infoTitle = "";
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
    } 
    // The comment is always cleared. The description comes from the item, not from trackInfo.
    this.activity.infoComment = "";
    this.activity.infoDescription = this.audioItem.description;
    Audioplayer_1588496250_5d097473df.updateTrackInfo(this.activity);
    this.activity.trackInfoShown = true;
    Audioplayer_1588496250_5d097473df.refreshTrackView(this.activity);
    this.activity.showDialog(2);
  }
}

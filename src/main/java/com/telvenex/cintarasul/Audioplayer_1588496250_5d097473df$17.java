package com.telvenex.cintarasul;

final class Audioplayer_1588496250_5d097473df$17 implements TrackInfoCallback {
  final Audioplayer_1588496250_5d097473df this$0;
  
  final AudioItem audioItem;
  
  Audioplayer_1588496250_5d097473df$17(Audioplayer_1588496250_5d097473df activity, AudioItem audioItem) {
    this.this$0 = activity;
    this.audioItem = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // Dialog 3 is removed before dialog 2 is shown with the new info fields.
    this.this$0.removeDialog(3);
    Audioplayer_1588496250_5d097473df.access$5300(this.this$0);
    this.this$0.infoFileName = this.audioItem.fileName;
    // A null trackInfo still opens the dialog, with title, artist and album blank.
    if (trackInfo != null) {
      this.this$0.infoTitle = trackInfo.title;
      this.this$0.infoArtist = trackInfo.artist;
      this.this$0.infoAlbum = trackInfo.album;
    } else {
      this.this$0.infoTitle = "";
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
    } 
    // The comment is always cleared. The description comes from the item, not from trackInfo.
    this.this$0.infoComment = "";
    this.this$0.infoDescription = this.audioItem.description;
    Audioplayer_1588496250_5d097473df.access$5100(this.this$0);
    this.this$0.trackInfoShown = true;
    Audioplayer_1588496250_5d097473df.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}

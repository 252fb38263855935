package com.telvenex.cintarasul;

/**
 * Opens the info dialog for audioItem with no track metadata. Title, artist, album and comment are
 * blank; only the file name and description come from the item.
 */
final class Audioplayer_1588496250_5d097473df$18 implements Runnable {
  final Audioplayer_1588496250_5d097473df activity;
  
  final AudioItem audioItem;
  
  Audioplayer_1588496250_5d097473df$18(Audioplayer_1588496250_5d097473df activity, AudioItem audioItem) {
    this.activity = activity;
    this.audioItem = audioItem;
  }
  
  @Override
  public final void run() {
    this.activity.removeDialog(3);
    Audioplayer_1588496250_5d097473df.cancelTrackInfoRequest(this.activity);
    Audioplayer_1588496250_5d097473df.refreshTrackView(this.activity);
    this.activity.infoFileName = this.audioItem.fileName;
    this.activity.infoTitle = "";
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoComment = "";
    this.activity.infoDescription = this.audioItem.description;
    Audioplayer_1588496250_5d097473df.updateTrackInfo(this.activity);
    this.activity.trackInfoShown = true;
    this.activity.showDialog(2);
  }
}

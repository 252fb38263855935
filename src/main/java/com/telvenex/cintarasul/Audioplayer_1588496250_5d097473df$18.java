package com.telvenex.cintarasul;

/**
 * Opens the info dialog for audioItem with no track metadata. Title, artist, album and comment are
 * blank; only the file name and description come from the item.
 */
final class Audioplayer_1588496250_5d097473df$18 implements Runnable {
  final Audioplayer_1588496250_5d097473df this$0;
  
  final AudioItem audioItem;
  
  Audioplayer_1588496250_5d097473df$18(Audioplayer_1588496250_5d097473df activity, AudioItem audioItem) {
    this.this$0 = activity;
    this.audioItem = audioItem;
  }
  
  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Audioplayer_1588496250_5d097473df.access$5300(this.this$0);
    Audioplayer_1588496250_5d097473df.access$5500(this.this$0);
    this.this$0.infoFileName = this.audioItem.fileName;
    this.this$0.infoTitle = "";
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoComment = "";
    this.this$0.infoDescription = this.audioItem.description;
    Audioplayer_1588496250_5d097473df.access$5100(this.this$0);
    this.this$0.trackInfoShown = true;
    this.this$0.showDialog(2);
  }
}

package com.telvenex.cintarasul;

final class Audioplayer_1588496250_d8e17208fb$18 implements Runnable {

  final Audioplayer_1588496250_d8e17208fb audioplayer;
  final AudioItem item;

  Audioplayer_1588496250_d8e17208fb$18(Audioplayer_1588496250_d8e17208fb audioplayer_1588496250_d8e17208fb, AudioItem audioitem)
  {
      audioplayer = audioplayer_1588496250_d8e17208fb;
      item = audioitem;
  }

  @Override
  public final void run()
  {
      // This has the same effect as the track-info callback with no info: only the title and path
      // come from the item.
      audioplayer.removeDialog(3);
      Audioplayer_1588496250_d8e17208fb.cancelTrackInfoRequest(audioplayer);
      Audioplayer_1588496250_d8e17208fb.refreshTrackView(audioplayer);
      audioplayer.infoTitle = item.title;
      // Every other field is blanked so that the dialog shows nothing from an earlier item.
      audioplayer.infoArtist = "";
      audioplayer.infoAlbum = "";
      audioplayer.infoYear = "";
      audioplayer.infoComment = "";
      audioplayer.infoPath = item.path;
      Audioplayer_1588496250_d8e17208fb.updateTrackInfo(audioplayer);
      audioplayer.infoDialogRequested = true;
      audioplayer.showDialog(2);
  }
}

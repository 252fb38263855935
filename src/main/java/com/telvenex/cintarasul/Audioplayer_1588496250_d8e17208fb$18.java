package com.telvenex.cintarasul;

final class Audioplayer_1588496250_d8e17208fb$18 implements Runnable {

  final Audioplayer_1588496250_d8e17208fb audioplayer;
  final AudioItem val$a;

  Audioplayer_1588496250_d8e17208fb$18(Audioplayer_1588496250_d8e17208fb audioplayer_1588496250_d8e17208fb, AudioItem audioitem)
  {
      audioplayer = audioplayer_1588496250_d8e17208fb;
      val$a = audioitem;
  }

  @Override
  public final void run()
  {
      // This has the same effect as the track-info callback with no info: only the title and path
      // come from the item.
      audioplayer.removeDialog(3);
      Audioplayer_1588496250_d8e17208fb.access$5300(audioplayer);
      Audioplayer_1588496250_d8e17208fb.access$5500(audioplayer);
      audioplayer.infoTitle = val$a.title;
      // Every other field is blanked so that the dialog shows nothing from an earlier item.
      audioplayer.infoArtist = "";
      audioplayer.infoAlbum = "";
      audioplayer.infoYear = "";
      audioplayer.infoComment = "";
      audioplayer.infoPath = val$a.path;
      Audioplayer_1588496250_d8e17208fb.access$5100(audioplayer);
      audioplayer.infoDialogRequested = true;
      audioplayer.showDialog(2);
  }
}

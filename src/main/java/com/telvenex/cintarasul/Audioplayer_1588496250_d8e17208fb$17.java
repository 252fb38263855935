package com.telvenex.cintarasul;

final class Audioplayer_1588496250_d8e17208fb$17 implements TrackInfoCallback {

  final Audioplayer_1588496250_d8e17208fb audioplayer;
  final AudioItem item;

  Audioplayer_1588496250_d8e17208fb$17(Audioplayer_1588496250_d8e17208fb audioplayer_1588496250_d8e17208fb, AudioItem audioitem)
  {
     audioplayer = audioplayer_1588496250_d8e17208fb;
     item = audioitem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackinfo)
  {
     // Dialog 3 is removed before dialog 2 is shown.
     audioplayer.removeDialog(3);
     Audioplayer_1588496250_d8e17208fb.cancelTrackInfoRequest(audioplayer);
     audioplayer.infoTitle = item.title;
     // A null track info clears artist, album and year, so no values from an earlier item remain.
     if(trackinfo != null)
     {
         audioplayer.infoArtist = trackinfo.artist;
         audioplayer.infoAlbum = trackinfo.album;
         audioplayer.infoYear = trackinfo.year;
     } else
     {
         audioplayer.infoArtist = "";
         audioplayer.infoAlbum = "";
         audioplayer.infoYear = "";
     }
     // The comment is always cleared, whatever the track info holds.
     audioplayer.infoComment = "";
     audioplayer.infoPath = item.path;
     Audioplayer_1588496250_d8e17208fb.updateTrackInfo(audioplayer);
     // The flag is set before showDialog(2).
     audioplayer.infoDialogRequested = true;
     Audioplayer_1588496250_d8e17208fb.refreshTrackView(audioplayer);
     audioplayer.showDialog(2);
  }
}

package com.telvenex.cintarasul;

final class Audioplayer_1588496250_d8e17208fb$16 implements MediaSource.LoadListener {

  final Audioplayer_1588496250_d8e17208fb audioplayer;
  final AudioItem val$a;

  Audioplayer_1588496250_d8e17208fb$16(Audioplayer_1588496250_d8e17208fb audioplayer_1588496250_d8e17208fb, AudioItem audioitem)
  {
      audioplayer = audioplayer_1588496250_d8e17208fb;
      val$a = audioitem;
  }

  @Override
  public final void onLoaded(LoadResult downloadresult)
  {
      // The download result is forwarded to the player together with the item captured at
      // construction.
      Audioplayer_1588496250_d8e17208fb.access$3300(audioplayer, val$a, downloadresult);
  }

  @Override
  public final void onError(String s, int i)
  {
      // Only codes -3 and -1 record the message. Any other code is ignored.
      if(i == -3 || i == -1)
          audioplayer.lastError = s;
  }
}

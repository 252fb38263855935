package com.telvenex.cintarasul;

final class Audioplayer_1588496250_d8e17208fb$16 implements MediaSource.LoadListener {

  final Audioplayer_1588496250_d8e17208fb audioplayer;
  final AudioItem item;

  Audioplayer_1588496250_d8e17208fb$16(Audioplayer_1588496250_d8e17208fb audioplayer_1588496250_d8e17208fb, AudioItem audioitem)
  {
      audioplayer = audioplayer_1588496250_d8e17208fb;
      item = audioitem;
  }

  @Override
  public final void onLoaded(LoadResult loadResult)
  {
      // The download result is forwarded to the player together with the item captured at
      // construction.
      Audioplayer_1588496250_d8e17208fb.handleLoadResult(audioplayer, item, loadResult);
  }

  @Override
  public final void onError(String message, int code)
  {
      // Only codes -3 and -1 record the message. Any other code is ignored.
      if(code == -3 || code == -1)
          audioplayer.lastError = message;
  }
}

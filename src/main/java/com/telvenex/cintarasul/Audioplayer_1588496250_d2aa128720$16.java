package com.telvenex.cintarasul;

/**
 * Keeps the load error text for two codes on the player and hands the finished load result to the
 * player with its item.
 */
final class Audioplayer_1588496250_d2aa128720$16
  implements MediaSource.LoadListener
{
  final Audioplayer_1588496250_d2aa128720 player;
  final AudioItem item;

  Audioplayer_1588496250_d2aa128720$16(Audioplayer_1588496250_d2aa128720 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onError(String message, int code)
  {
    // only the messages for codes -3 and -1 are kept
    if ((-3 == code) || (-1 == code))
      this.player.loadErrorMessage = message;
  }

  @Override
  public final void onLoaded(LoadResult result)
  {
    Audioplayer_1588496250_d2aa128720.handleLoadResult(this.player, this.item, result);
  }
}

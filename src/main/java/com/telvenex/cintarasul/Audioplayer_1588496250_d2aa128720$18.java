package com.telvenex.cintarasul;

/**
 * Fallback that fills the same fields as a null TrackInfo. Unlike InfoCallback, refreshTrackView runs before the
 * fields are set.
 */
final class Audioplayer_1588496250_d2aa128720$18
  implements Runnable
{
  final Audioplayer_1588496250_d2aa128720 player;
  final AudioItem item;

  Audioplayer_1588496250_d2aa128720$18(Audioplayer_1588496250_d2aa128720 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Audioplayer_1588496250_d2aa128720.cancelTrackInfoRequest(this.player);
    Audioplayer_1588496250_d2aa128720.refreshTrackView(this.player);
    this.player.trackTitle = this.item.title;
    this.player.trackArtist = "";
    this.player.trackAlbum = "";
    this.player.trackGenre = "";
    this.player.trackComment = "";
    this.player.trackPath = this.item.path;
    Audioplayer_1588496250_d2aa128720.updateTrackInfo(this.player);
    this.player.showingTrackInfo = true;
    this.player.showDialog(2);
  }
}

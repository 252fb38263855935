package com.telvenex.cintarasul;

final class Audioplayer_1588496250_d2aa128720$17
  implements TrackInfoCallback
{
  final Audioplayer_1588496250_d2aa128720 player;
  final AudioItem item;

  Audioplayer_1588496250_d2aa128720$17(Audioplayer_1588496250_d2aa128720 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  /**
   * Title and path always come from the item. Null info blanks artist, album and genre, and the
   * comment is always blank.
   */
  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this.player.removeDialog(3);
    Audioplayer_1588496250_d2aa128720.cancelTrackInfoRequest(this.player);
    this.player.trackTitle = this.item.title;
    if (info != null)
    {
      this.player.trackArtist = info.artist;
      this.player.trackAlbum = info.album;
      this.player.trackGenre = info.genre;
    }
    else
    {
      this.player.trackArtist = "";
      this.player.trackAlbum = "";
      this.player.trackGenre = "";
    }
    this.player.trackComment = "";
    this.player.trackPath = this.item.path;
    Audioplayer_1588496250_d2aa128720.updateTrackInfo(this.player);
    // Set before showDialog(2), which comes last after all track fields are filled.
    this.player.showingTrackInfo = true;
    Audioplayer_1588496250_d2aa128720.refreshTrackView(this.player);
    this.player.showDialog(2);
  }
}

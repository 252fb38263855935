/*
 * Shows dialog 2 for a track using only what its AudioItem holds. It takes down dialog 3, calls
 * the player's static helpers, fills the title and location from the item, then marks the info
 * ready and shows dialog 2. Unlike TrackInfoReceivedCallback, it calls refreshTrackView before the
 * fields are filled.
 */
package com.telvenex.cintarasul;

final class ShowUntaggedTrackInfoRunnable implements Runnable {
  ShowUntaggedTrackInfoRunnable(Audioplayer_1588496250_c806478a8e player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run() {
    // Shows the info dialog with only title and location filled. The other fields are blanked so
    // nothing from a previous track remains.
    player.removeDialog(PlayerActivity.DIALOG_READING_INFO);
    Audioplayer_1588496250_c806478a8e.cancelTrackInfoRequest(player);
    Audioplayer_1588496250_c806478a8e.refreshTrackView(player);
    player.trackInfoTitle = item.title;
    player.trackInfoArtist = "";
    player.trackInfoAlbum = "";
    player.trackInfoGenre = "";
    player.trackInfoComment = "";
    player.trackInfoLocation = item.location;
    Audioplayer_1588496250_c806478a8e.updateTrackInfo(player);
    player.trackInfoReady = true;
    player.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
  }

  final Audioplayer_1588496250_c806478a8e player;
  final AudioItem item;
}

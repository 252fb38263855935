/*
 * Turns the tags read for one track into the player's info dialog: it removes dialog 3, fills the
 * player's info fields from the item and the tags, runs the player's static helpers, and shows
 * dialog 2.
 */
package com.telvenex.cintarasul;

final class TrackInfoReceivedCallback implements TrackInfoCallback {
  TrackInfoReceivedCallback(Audioplayer_1588496250_c806478a8e player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // A null trackInfo still shows the dialog. Artist, album and genre are blanked so values from
    // an earlier track are not displayed.
    player.removeDialog(PlayerActivity.DIALOG_READING_INFO);
    Audioplayer_1588496250_c806478a8e.cancelTrackInfoRequest(player);
    player.trackInfoTitle = item.title;

    if( trackInfo != null ){
      // Copied as they are, so a tag the track lacks stays null here; only a missing trackInfo
      // gives empty strings.
      player.trackInfoArtist = trackInfo.artist;
      player.trackInfoAlbum = trackInfo.album;
      player.trackInfoGenre = trackInfo.genre;
    }
    else{
      player.trackInfoArtist = "";
      player.trackInfoAlbum = "";
      player.trackInfoGenre = "";
    }

    player.trackInfoComment = "";
    // Title and location always come from the AudioItem, never from the tags, and the comment is
    // always empty.
    player.trackInfoLocation = item.location;

    Audioplayer_1588496250_c806478a8e.updateTrackInfo(player);

    // Set before showDialog(2) so the dialog finds the data ready.
    player.trackInfoReady = true;

    Audioplayer_1588496250_c806478a8e.refreshTrackView(player);

    player.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
  }

  final Audioplayer_1588496250_c806478a8e player;
  final AudioItem item;
}

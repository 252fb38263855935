/*
 * Load listener bound to one player and one item: a load result goes with both to the player's
 * static handleLoadResult, while an error only stores its message on the player, and only for the
 * no-source and unreadable codes.
 */
package com.telvenex.cintarasul;

final class TrackLoadCallback implements MediaSource.LoadListener {
  TrackLoadCallback(Audioplayer_1588496250_c806478a8e player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onLoaded(LoadResult loadResult) {
    Audioplayer_1588496250_c806478a8e.handleLoadResult(player, item, loadResult);
  }

  @Override
  public final void onError(String errorMsg, int errorCode) {
    if( errorCode == MediaSource.ERROR_NO_SOURCE || errorCode == MediaSource.ERROR_UNREADABLE ){
      player.lastErrorMessage = errorMsg;
    }
  }

  final Audioplayer_1588496250_c806478a8e player;
  final AudioItem item;
}

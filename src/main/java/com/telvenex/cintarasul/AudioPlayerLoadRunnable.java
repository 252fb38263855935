/*
 * Clears the reading dialog and loading state, then fills the AudioPlayer's track fields from the
 * AudioItem alone and opens the track-info dialog.
 */
package com.telvenex.cintarasul;

final class AudioPlayerLoadRunnable implements Runnable {
   final AudioItem audioItem;

   final AudioPlayer audioPlayer;

   AudioPlayerLoadRunnable(AudioPlayer audioPlayer, AudioItem audioItem) {
      this.audioPlayer = audioPlayer;
      this.audioItem = audioItem;
   }

   @Override
   public final void run() {
      this.audioPlayer.removeDialog(PlayerActivity.DIALOG_READING_INFO);
      AudioPlayer.hideLoadingState(this.audioPlayer);
      AudioPlayer.refreshTrackView(this.audioPlayer);
      // Only title and location come from the item; artist, album, genre and comment are reset to
      // empty so no values from an earlier track stay shown.
      this.audioPlayer.trackTitle = this.audioItem.title;
      this.audioPlayer.trackArtist = "";
      this.audioPlayer.trackAlbum = "";
      this.audioPlayer.trackGenre = "";
      this.audioPlayer.trackComment = "";
      this.audioPlayer.trackLocation = this.audioItem.location;
      // updateTrackInfo is called only after every field has been assigned, so it sees this
      // track's values.
      AudioPlayer.updateTrackInfo(this.audioPlayer);
      this.audioPlayer.trackInfoRequested = true;
      this.audioPlayer.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
   }
}

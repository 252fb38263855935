/*
 * Takes the TrackInfo result for an AudioItem, copies it into the AudioPlayer's track fields, then
 * refreshes the view and opens the track-info dialog. Title and location always come from the
 * item, while artist, album and genre come from the TrackInfo when one is given.
 */
package com.telvenex.cintarasul;

final class AudioPlayerTrackInfoCallback implements TrackInfoCallback {
   final AudioItem audioItem;

   final AudioPlayer audioPlayer;

   AudioPlayerTrackInfoCallback(AudioPlayer audioPlayer, AudioItem audioItem) {
      this.audioPlayer = audioPlayer;
      this.audioItem = audioItem;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.audioPlayer.removeDialog(PlayerActivity.DIALOG_READING_INFO);
      AudioPlayer.hideLoadingState(this.audioPlayer);
      this.audioPlayer.trackTitle = this.audioItem.title;
      // A null TrackInfo is treated as having no tags, so artist, album and genre become empty
      // strings rather than keeping earlier values.
      if(trackInfo != null) {
         this.audioPlayer.trackArtist = trackInfo.artist;
         this.audioPlayer.trackAlbum = trackInfo.album;
         this.audioPlayer.trackGenre = trackInfo.genre;
      } else {
         this.audioPlayer.trackArtist = "";
         this.audioPlayer.trackAlbum = "";
         this.audioPlayer.trackGenre = "";
      }

      // The comment field is blanked whether or not a TrackInfo was supplied.
      this.audioPlayer.trackComment = "";
      this.audioPlayer.trackLocation = this.audioItem.location;
      AudioPlayer.updateTrackInfo(this.audioPlayer);
      this.audioPlayer.trackInfoRequested = true;
      // Unlike the item-only path, the view is refreshed after the fields are updated rather than
      // before.
      AudioPlayer.refreshTrackView(this.audioPlayer);
      this.audioPlayer.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
   }
}

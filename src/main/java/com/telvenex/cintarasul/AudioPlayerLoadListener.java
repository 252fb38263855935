/*
 * Relays a media source's load results for one AudioItem back to its AudioPlayer: loaded track
 * data goes to the player's static handler, and some errors are recorded on it.
 */
package com.telvenex.cintarasul;

final class AudioPlayerLoadListener implements MediaSource.LoadListener {
   final AudioItem audioItem;

   final AudioPlayer audioPlayer;

   AudioPlayerLoadListener(AudioPlayer audioPlayer, AudioItem audioItem) {
      this.audioPlayer = audioPlayer;
      this.audioItem = audioItem;
   }

   @Override
   public final void onError(String message, int code) {
      // Only missing-source and unreadable errors store their message in lastLoadError; other
      // codes are ignored, and a later qualifying error overwrites an earlier message.
      if(code == MediaSource.ERROR_NO_SOURCE || code == MediaSource.ERROR_UNREADABLE) {
         this.audioPlayer.lastLoadError = message;
      }
   }

   @Override
   public final void onLoaded(LoadResult trackData) {
      AudioPlayer.onTrackDataLoaded(this.audioPlayer, this.audioItem, trackData);
   }
}

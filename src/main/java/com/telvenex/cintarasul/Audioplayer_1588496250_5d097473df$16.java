package com.telvenex.cintarasul;

/**
 * Passes load results for one AudioItem back to the activity.
 */
final class Audioplayer_1588496250_5d097473df$16 implements MediaSource.LoadListener {
  final Audioplayer_1588496250_5d097473df activity;
  final AudioItem audioItem;
  
  Audioplayer_1588496250_5d097473df$16(Audioplayer_1588496250_5d097473df activity, AudioItem audioItem) {
    this.activity = activity;
    this.audioItem = audioItem;
  }
  
  @Override
  public final void onLoaded(LoadResult result) {
    Audioplayer_1588496250_5d097473df.handleLoadResult(this.activity, this.audioItem, result);
  }
  
  @Override
  public final void onError(String message, int code) {
    // Only codes -3 and -1 record the message. Other error codes are ignored.
    if (code == -3 || code == -1)
      this.activity.errorMessage = message; 
  }
}

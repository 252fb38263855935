package com.telvenex.cintarasul;

/**
 * Receives the tags of a track on the UI thread; null when the track has none.
 */
interface TrackInfoCallback {
    void onTrackInfo(TrackInfo trackInfo);
}

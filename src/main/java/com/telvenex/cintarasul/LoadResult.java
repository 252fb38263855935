/*
 * Pair of whether MediaSource could read the track's source and its tags; every failed read gives
 * false with null tags.
 */
package com.telvenex.cintarasul;

/**
 * What MediaSource found for a track: whether its source could be read, and its tags (null when
 * the track has none, or could not be read).
 */
class LoadResult {
    final boolean sourceRead;
    final TrackInfo trackInfo;

    LoadResult(boolean sourceRead, TrackInfo trackInfo) {
        this.sourceRead = sourceRead;
        this.trackInfo = trackInfo;
    }
}

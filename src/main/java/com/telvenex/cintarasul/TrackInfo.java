/*
 * Plain fields with no logic; callers read and write them directly.
 */
package com.telvenex.cintarasul;

/**
 * The tags of one track, as MediaSource reads them. A tag the track does not carry is null.
 */
class TrackInfo {
    String title;
    String artist;
    String album;
    String genre;
    String year;
    /** The track's date tag. */
    String period;
}

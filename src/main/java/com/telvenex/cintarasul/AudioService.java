package com.telvenex.cintarasul;

import android.app.Service;

/**
 * Plays audio; SoundboardService's base. Keeps the playlist that the playlist managers hand on.
 */
public abstract class AudioService extends Service {
    private static Playlist playlist;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }
}

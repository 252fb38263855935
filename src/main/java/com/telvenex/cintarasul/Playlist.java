/*
 * Holds a playlist's data and its two helpers. PlaylistLoader serializes a Playlist to an
 * app-private file behind a leading save-time long and reads it back, recording progress in a
 * state enum. PlaylistExpander is itself a Playlist: it receives the base playlist's metadata,
 * appends one AudioItem per resource-array entry, then build copies every Playlist field into a
 * plain Playlist. Both expose pending, running and cancelled states through volatile fields that
 * other threads can read.
 */
package com.telvenex.cintarasul;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its id, names, the metadata that the playlist managers copy when expanding, and its
 * tracks.
 */
public class Playlist implements Serializable {
    private static final long serialVersionUID = 1L;

    String id;
    String name;
    String title;
    String location;
    /**
     * Starts empty rather than null, so expansion can append to it directly.
     */
    List<AudioItem> tracks = new ArrayList<>();

    String accompanimentOffset, album, annotation, artist, artwork, artworkPath, author, autoPlay,
            basePath, category, coverImage, creator, currentIndex, currentPosition, currentTrack,
            description, flags, folder, genre, image, imageName, imageUrl, info, language, link,
            numReciters, numTracks, options, owner, playlistMaxTracksLoad, playlistMaxTracksPlay,
            playlistMaxTracksShuffle, position, repeat, repeatMode, savePlaylistFile, shuffle,
            shuffleMode, sortOrder, source, subtitle;

    Playlist(String id, String name) {
        this.id = id;
        this.name = name;
        this.title = name;
    }

    /**
     * Reads a playlist from, or writes it to, an app-private file together with the time it was
     * saved.
     */
    static class PlaylistLoader {
        enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /**
         * Volatile so a thread polling isCancelled or isRunning sees the latest value without
         * locking.
         */
        volatile LoaderState state = LoaderState.PENDING;
        long timestamp;
        private Playlist playlist;

        PlaylistLoader() {
        }

        PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        void load(Context context, String fileName) throws IOException {
            state = LoaderState.RUNNING;
            // The file holds one long, the save time, followed by the serialized Playlist, and
            // load must read them in that order. A missing file throws while opening, and the
            // catch covers resource opening too, so that case also ends FAILED.
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
                timestamp = in.readLong();
                playlist = (Playlist) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                finish(LoaderState.FAILED);
                // ClassNotFoundException and ClassCastException, the latter from a file holding
                // something other than a Playlist, are wrapped so callers handle only IOException.
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
            finish(LoaderState.DONE);
        }

        /**
         * The context is unused. Returns the playlist given to the constructor or read by the last
         * successful load, and null if neither happened.
         */
        Playlist getPlaylist(Context context) {
            return playlist;
        }

        void save(Context context, String fileName) throws IOException {
            state = LoaderState.RUNNING;
            try (ObjectOutputStream out = new ObjectOutputStream(
                    context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
                // Taken just before writing, so the timestamp records the save and not when the
                // playlist was built.
                timestamp = System.currentTimeMillis();
                out.writeLong(timestamp);
                out.writeObject(playlist);
            } catch (IOException e) {
                finish(LoaderState.FAILED);
                throw e;
            }
            finish(LoaderState.DONE);
        }

        /** A cancel from the main thread stands over the outcome. */
        private synchronized void finish(LoaderState outcome) {
            // Synchronized so this check and the write happen as one step against a concurrent
            // change of state.
            if (state != LoaderState.CANCELLED) {
                state = outcome;
            }
        }

        boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        boolean isPending() {
            return state == LoaderState.PENDING;
        }

        boolean isRunning() {
            return state == LoaderState.RUNNING;
        }
    }

    /**
     * Builds a playlist's tracks from the four string arrays of the resources, keeping the base
     * playlist's id, name and the metadata copied into it.
     */
    static class PlaylistExpander extends Playlist {
        /**
         * Kept apart from the playlistMaxTracks fields because build copies only the fields
         * Playlist itself declares; when set, these override those copies.
         */
        String maxTracksLoad, maxTracksPlay, maxTracksShuffle;
        private volatile boolean pending = true;
        private volatile boolean running;
        private volatile boolean cancelled;

        PlaylistExpander(String id, String name) {
            super(id, name);
        }

        PlaylistExpander expand(String[] files, String[] titles, String[] descriptions,
                String[] trackTypes) {
            pending = false;
            running = true;
            // Precondition: titles, descriptions and trackTypes are indexed in parallel with files
            // and are at least as long. A cancel between items ends the loop, keeping the tracks
            // added so far.
            for (int i = 0; i < files.length && !cancelled; i++) {
                AudioItem item = new AudioItem();
                item.path = files[i];
                item.url = files[i];
                item.location = files[i];
                // Keeps what follows the last '/': "sounds/a.mp3" gives "a.mp3". With no '/',
                // lastIndexOf returns -1 and the whole path is kept.
                item.fileName = files[i].substring(files[i].lastIndexOf('/') + 1);
                item.title = titles[i];
                item.description = descriptions[i];
                item.type = trackTypes[i];
                tracks.add(item);
            }
            return this;
        }

        Playlist build() {
            Playlist playlist = new Playlist(id, name);
            try {
                // getDeclaredFields on Playlist.class lists only Playlist's own fields, not this
                // subclass's, and the static serialVersionUID is skipped. The fields are
                // package-private and this class is in the same package, so field.set works
                // without setAccessible.
                for (Field field : Playlist.class.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        // References are copied, so the built playlist shares this expander's
                        // tracks list instead of getting a copy.
                        field.set(playlist, field.get(this));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (maxTracksLoad != null) playlist.playlistMaxTracksLoad = maxTracksLoad;
            if (maxTracksPlay != null) playlist.playlistMaxTracksPlay = maxTracksPlay;
            if (maxTracksShuffle != null) playlist.playlistMaxTracksShuffle = maxTracksShuffle;
            // isRunning therefore reads true from the start of expand until build finishes.
            running = false;
            return playlist;
        }

        void cancel() {
            cancelled = true;
        }

        boolean isCancelled() {
            return cancelled;
        }

        boolean isPending() {
            return pending;
        }

        boolean isRunning() {
            return running;
        }
    }
}

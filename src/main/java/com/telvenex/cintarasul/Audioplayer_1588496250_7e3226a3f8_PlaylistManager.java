/*
 * Runs playlist jobs one at a time on an IntentService worker thread: loading a playlist file with
 * an age check, expanding the current playlist from string-array resources, and saving it. Each
 * step records a PlaylistStatus both in a volatile field and in private SharedPreferences, so
 * other components can read progress through the static getStatus helpers. Results go out as local
 * broadcasts carrying the file name, playlist id or status name. Successful loads and expansions
 * also replace the static currentPlaylist and notify AudioService. A cancel intent is intercepted
 * in onStartCommand on the main thread, which flags the running loader or expander for the worker
 * to see.
 */
package com.telvenex.cintarasul;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588496250_7e3226a3f8_PlaylistManager 
    extends IntentService {
    
    /**
     * The action names use this prefix, and so do the broadcast actions through BROADCAST_PREFIX;
     * getActionPrefix hands it to callers.
     */
    private static final String ACTION_PREFIX = 
        "com.telvenex.cintarasul.Audioplayer_1588496250_7e3226a3f8.PlaylistManager."; 
    
    /**
     * This preferences file holds a single entry, under STATUS_KEY, with the name of the last
     * PlaylistStatus set.
     */
    private static final String SHARED_PREF_NAME = 
        "com.telvenex.cintarasul.Audioplayer_1588496250_7e3226a3f8.PlaylistManager";
    
    private static final String STATUS_KEY = "STATUS";

    private LocalBroadcastManager broadcastManager;
    
    /**
     * Loader and expander are written on the worker thread and read on the main thread by
     * onStartCommand and onDestroy. Each job replaces them, so they keep pointing at the most
     * recent job even after it ends.
     */
    private volatile Playlist.PlaylistLoader loader;
    
    private volatile Playlist.PlaylistExpander expander;
    
    /**
     * Mirror of the persisted status. broadcastError and the not-loaded broadcast read it, so
     * setStatus must run before they do.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Set only by a cancel intent and never cleared. Every load or expand later handled by the
     * same service instance therefore reports as cancelled.
     */
    private volatile boolean cancelled;
    
    /**
     * Static, so it outlives one service instance and is shared with callers of getCurrentPlaylist
     * and setCurrentPlaylist. Expand and save work on it, so a load or setCurrentPlaylist must
     * come first; otherwise they end in ERROR_EXPANDING or ERROR_SAVING.
     */
    private static Playlist currentPlaylist;

    private static final String ACTION_LOAD = 
        ACTION_PREFIX + "action.LOAD";

    private static final String ACTION_SAVE = 
        ACTION_PREFIX + "action.SAVE";

    private static final String ACTION_EXPAND = 
        ACTION_PREFIX + "action.EXPAND";

    private static final String ACTION_CANCEL = 
        ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PREFIX = 
        ACTION_PREFIX + "broadcast.";

    private static final String BROADCAST_PLAYLIST_LOADED = 
        BROADCAST_PREFIX + "PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = 
        BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = 
        BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED = 
        BROADCAST_PREFIX + "PLAYLIST_SAVED";

    private static final String BROADCAST_ERROR = 
        BROADCAST_PREFIX + "ERROR";

    /**
     * Extras use their own prefix, which is not built from ACTION_PREFIX.
     */
    private static final String EXTRA_PREFIX = 
        "com.telvenex.cintarasul.PlaylistManager.extra.";

    private static final String EXTRA_STATUS =
        EXTRA_PREFIX + "STATUS";
    
    private static final String EXTRA_FILENAME =
        EXTRA_PREFIX + "FILENAME";
    
    private static final String EXTRA_MAX_AGE_MILLISECS = 
        EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    
    private static final String EXTRA_FILES_RES_ID = 
        EXTRA_PREFIX + "FILES_RES_ID";
    
    private static final String EXTRA_TITLES_RES_ID = 
        EXTRA_PREFIX + "TITLES_RES_ID";
    
    private static final String EXTRA_DESCRIPTIONS_RES_ID = 
        EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    
    private static final String EXTRA_TRACK_TYPES_RES_ID = 
        EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    
    private static final String EXTRA_PLAYLIST_ID = 
        EXTRA_PREFIX + "PLAYLIST_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = 
        EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Passes a max age of 0, which turns off the staleness check. The 24-hour default in
     * onHandleIntent applies only when the extra is missing.
     */
    static Intent createLoadIntent(
        Context context, String fileName 
    ) {
        return new Intent(
            ACTION_LOAD, null, 
            context, 
            Audioplayer_1588496250_7e3226a3f8_PlaylistManager.class
        )
        .putExtra(
            EXTRA_FILENAME, fileName
        )
        .putExtra(
            EXTRA_MAX_AGE_MILLISECS, 0L
        );
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    public Audioplayer_1588496250_7e3226a3f8_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1588496250_7e3226a3f8_PlaylistManager");
    }

    /**
     * Returns null when the file is cancelled, failed, stale, missing or unreadable. A
     * non-positive max age turns off the age check. With a max age of 86,400,000 ms, a file
     * written 25 hours ago has an age of 90,000,000 ms and becomes STALE. A timestamp in the
     * future gives a negative age, which also counts as stale. If the loader ends
     * cancelled, the status stays LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliseconds) {
        Playlist playlist = null;
        // Kept in the field so that onStartCommand can mark it CANCELLED while load is running.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load, so the age is measured from when loading started, not when it
                // finished.
                long now = java.lang.System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    if (
                        maxAgeMilliseconds <= 0 || 
                        (
                            age >= 0 && 
                            age <= maxAgeMilliseconds  
                        )
                    ) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                // A failed load skips the branch above and is marked ERROR_LOADING here.
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty file name skips straight to ERROR_SAVING and an error
     * broadcast carrying whatever file name was given.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (
            playlist != null && 
            (
                filename != null &&
                !"".equals(filename)
            )
        ) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader from any earlier load in the shared field, which is what
            // onDestroy relies on when it leaves the loader alone during SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                // handled below
                e.printStackTrace();
            }
        }
        // Reached on invalid input or after save throws an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the in-memory field and the persisted copy together.
     */
    private void setStatus(PlaylistStatus stat) {
        status = stat;
        putStatus(STATUS_KEY, stat);
    }

    private void putStatus(String key, PlaylistStatus stat) {
        SharedPreferences preferences = 
            getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, stat.name());
                // commit writes synchronously, so a status read from another component right after
                // setStatus sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored. A stored string that is not a PlaylistStatus
     * constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus stat = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = 
            context.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS_KEY)) {
            stat = 
                PlaylistStatus.valueOf(
                    preferences.getString(
                        STATUS_KEY, PlaylistStatus.UNKNOWN.name()
                    )
                );
        }
        return stat;
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            EXTRA_FILENAME, filename
        );
        // Local broadcasts reach only receivers registered within this app's process.
        broadcastManager.sendBroadcast(
            intent
        );        
    }

    /**
     * The status name is always included, while the file name and playlist id are added only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            EXTRA_STATUS, status.name()
        );
        if (filename != null) {
            intent.putExtra(
                EXTRA_FILENAME, filename
            );
        }
        if (playlistId != null) {
            intent.putExtra(
                EXTRA_PLAYLIST_ID, playlistId
            );
        }
        broadcastManager.sendBroadcast(
            intent
        );
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These helpers read the persisted status rather than the field, so any component with a
     * Context can call them even when no service instance exists.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context).equals(PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus stat = getStatus(context);
        return 
            stat.equals(PlaylistStatus.LOADING) || 
            stat.equals(PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus stat = getStatus(context);
        return 
            stat.equals(PlaylistStatus.SAVING) || 
            stat.equals(PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast helpers depend on this manager, so they can only run after onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The playlist loader is not cancelled during the SAVING status.
        if (
            !PlaylistStatus.SAVING.equals(status) &&
            loader != null &&
            (loader.isPending() || loader.isRunning())
        ) {
            // This is the same state onStartCommand writes when it receives a cancel.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The expander is cancelled regardless of the current status.
        if (
            expander != null &&
            (expander.isPending() || expander.isRunning())
        ) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time, so jobs queued behind a
        // long load wait for it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file name is validated, so status readers see the
                // job as started.
                setStatus(PlaylistStatus.LOADING);
                final String filename = 
                    intent.getStringExtra(EXTRA_FILENAME);
                // With no extra, the limit is 24 × 60 × 60 × 1000 = 86,400,000 ms.
                final long maxAgeMilliseconds = 
                    intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 
                        24L * 60L * 60L * 1000L // 24 hours in milliseconds
                    );
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
                    // Cancellation wins over the result. The cancel flag, a cancelled loader, or a
                    // cancelled expander left over from an earlier expand all report
                    // CANCELLED_LOADING, even when loadPlaylist returned a playlist and already
                    // notified AudioService.
                    if (
                        cancelled || 
                        (
                            loader != null && 
                            loader.isCancelled()
                        ) ||
                        (
                            expander != null && 
                            expander.isCancelled()
                        )
                    ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(
                            EXTRA_STATUS, status.name()
                        );
                        broadcastIntent.putExtra(
                            EXTRA_FILENAME, filename
                        );
                        broadcastManager.sendBroadcast(
                            broadcastIntent
                        );
                    } else {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                            // Only a loaded, non-cancelled playlist replaces the shared current
                            // playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(
                                EXTRA_FILENAME, filename
                            );
                            broadcastIntent.putExtra(
                                EXTRA_PLAYLIST_ID, playlist.id
                            );
                            broadcastManager.sendBroadcast(
                                broadcastIntent
                            );
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static playlist is read once, so a later setCurrentPlaylist does not change
                // what this job expands.
                Playlist playlistToExpand = currentPlaylist;
                Playlist expandedPlaylist;
                if (playlistToExpand != null) {
                    String pid = playlistToExpand.id;
                    // A missing resource-id extra gives 0, which getStringArray rejects with
                    // Resources.NotFoundException.
                    int filesResId = 
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = 
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = 
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = 
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = 
                        intent.getStringExtra(EXTRA_FILENAME);
                    // An empty file name turns saving off. A null one does not, because
                    // "".equals(null) is false; with the flag true, savePlaylist later rejects the
                    // null name with ERROR_SAVING.
                    boolean saveAfterExpanding = 
                        !"".equals(filename) &&
                        intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false
                        );
                    // A cancel received before expansion starts ends the job here, before any
                    // expander is built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        expandedPlaylist = null;
                        broadcastError(null, playlistToExpand.id);                       
                        return;
                    } else if (playlistToExpand != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = 
                                new Playlist.PlaylistExpander(
                                    playlistToExpand.id, 
                                    playlistToExpand.name
                                );
                            if (expander != null) {
                                String[] files = 
                                    resources.getStringArray(filesResId);
                                String[] titles = 
                                    resources.getStringArray(titlesResId);
                                String[] descriptions = 
                                    resources.getStringArray(descriptionsResId);
                                String[] trackTypes = 
                                    resources.getStringArray(trackTypesResId);
                                // The expander is built from the current playlist's id and name
                                // and copies its title, author, description and artwork. The
                                // arrays are passed in the order files, titles, descriptions,
                                // track types.
                                expander.title = playlistToExpand.title;
                                expander.author = playlistToExpand.author;
                                expander.description = playlistToExpand.description;
                                expander.artwork = playlistToExpand.artwork;
                                expandedPlaylist =
                                    expander.expand(
                                        files, titles, descriptions, trackTypes
                                    ).build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                    // Checked before the result, so a cancel during expand reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (
                        expander != null && 
                        expander.isCancelled()
                    ) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pid);
                    } else if (expandedPlaylist != null) {
                        // On success, AudioService is notified first; then the expanded playlist
                        // replaces the current one and is broadcast by its id.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            android.content.Intent broadcastIntent = new android.content.Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(
                                EXTRA_PLAYLIST_ID, expandedPlaylist.id
                            );
                            broadcastManager.sendBroadcast(
                                broadcastIntent
                            );
                        }
                        // Saving afterwards moves the stored status on to SAVING and then to SAVED
                        // or ERROR_SAVING, so EXPANDED is not the final status in that case.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, pid);
                    }
                } else {
                    // With no current playlist, the error broadcast carries neither a file name
                    // nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set here and again inside savePlaylist when the input is valid; invalid input
                // goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                    getCurrentPlaylist(), 
                    intent.getStringExtra(EXTRA_FILENAME)
                );
            } else if (ACTION_CANCEL.equals(action)) {
                // noop
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel can reach a job already
        // running on the worker.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, and it later reaches onHandleIntent,
        // where it does nothing.
        return super.onStartCommand(
            intent, flags, startId
        );
    }
}

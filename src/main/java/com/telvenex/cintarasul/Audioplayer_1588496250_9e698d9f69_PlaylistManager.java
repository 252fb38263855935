/*
 * Runs playlist work on a background worker thread: it loads a playlist file, expands the current
 * playlist from string-array resources, and saves playlists. Each step records a PlaylistStatus
 * both in a field and in shared preferences, then reports the outcome as a local broadcast
 * carrying the status, filename or playlist id. The static currentPlaylist is shared across
 * instances: a successful load or expand sets it, and expand and save read it, so a load (or
 * setCurrentPlaylist) must come first. Cancel intents are intercepted on the main thread and set
 * flags that the worker checks after each load or expand finishes.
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

public class Audioplayer_1588496250_9e698d9f69_PlaylistManager
        extends IntentService {
    /**
     * Holds the loader for the latest load or save; each load or save replaces it, and the main
     * thread reads it to mark it cancelled.
     */
    private volatile Playlist. PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private LocalBroadcastManager broadcaster;
    /**
     * Mirrors the last value passed to setStatus, and its name goes into the status extra of the
     * broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel request and never cleared in this class, so it stays true for the rest
     * of this service instance.
     */
    private volatile boolean cancelled;

    private static final String ACTION_LOAD =
            "com.telvenex.cintarasul.Audioplayer_1588496250_9e698d9f69.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.telvenex.cintarasul.Audioplayer_1588496250_9e698d9f69.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.telvenex.cintarasul.Audioplayer_1588496250_9e698d9f69.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND =
            "com.telvenex.cintarasul.Audioplayer_1588496250_9e698d9f69.PlaylistManager.action.EXPAND";

    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.telvenex.cintarasul.Audioplayer_1588496250_9e698d9f69.PlaylistManager.broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.telvenex.cintarasul.Audioplayer_1588496250_9e698d9f69.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.telvenex.cintarasul.Audioplayer_1588496250_9e698d9f69.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.telvenex.cintarasul.Audioplayer_1588496250_9e698d9f69.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_ERROR =
            "com.telvenex.cintarasul.Audioplayer_1588496250_9e698d9f69.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILES_RES_ID =
            "com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID =
            "com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_FILENAME =
            "com.telvenex.cintarasul.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_STATUS =
            "com.telvenex.cintarasul.PlaylistManager.extra.STATUS";

    public static final String EXTRA_PLAYLIST_ID =
            "com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String SHARED_PREFS_NAME =
            "com.telvenex.cintarasul.Audioplayer_1588496250_9e698d9f69.PlaylistManager";

    private static final String STATUS_PREF = "STATUS";

    /**
     * Static so the playlist outlives a single service instance and can be read or replaced
     * through the static accessors below.
     */
    private static Playlist currentPlaylist;

    /**
     * Every action and broadcast name above starts with this prefix, so callers can match all of
     * this service's intents by prefix; the extra names use a different one.
     */
    public static String getActionPrefix() {
        return SHARED_PREFS_NAME + ".";
    }

    public Audioplayer_1588496250_9e698d9f69_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent.
        super(Audioplayer_1588496250_9e698d9f69_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader running during SAVING is left alone, so an unfinished save is not marked
        // cancelled when the service is destroyed.
        if(status != PlaylistStatus.SAVING &&
           playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if(playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    // Cancel requests are handled here so they are not queued behind the running work.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // This runs on the main thread while onHandleIntent may be busy, so cancel takes
            // effect through the volatile flags instead of waiting in the queue.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if(playlistFile != null) playlistFile.state =
                        Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if(playlistExpander != null) playlistExpander.cancel();

                stopSelf();
            }
        }

        // Every intent, cancel included, still goes to super and is queued; a queued cancel later
        // matches no branch in onHandleIntent and does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the limit is one day: 1000 × 60 × 60 × 24 = 86,400,000
                // ms. createLoadIntent always sends 0, which turns the age check off.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 /* secs */ * 60 /* mins */ * 24 /* hours */);

                if(filename != null && !filename.equals("")) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked only after loadPlaylist returns, so a cancelled load
                    // reports CANCELLED_LOADING even if a playlist was read.
                    if(cancelled ||
                            (playlistFile != null && playlistFile.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if(playlist != null) {
                        handleLoadedPlaylist(playlist, filename);
                    } else {
                        // A null playlist without cancellation leaves whatever status loadPlaylist
                        // set (STALE, NOT_FOUND or ERROR_LOADING), and that status goes into the
                        // reply.
                        final Intent reply = new Intent();
                        reply.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        reply.addCategory(Intent.CATEGORY_DEFAULT);
                        reply.putExtra(EXTRA_STATUS, status.name());
                        reply.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(reply);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion always starts from the shared current playlist; if nothing has been
                // loaded or set, it ends in ERROR_EXPANDING.
                final Playlist playlist = currentPlaylist;
                Playlist expanded = null;
                String playlistId = null;

                if(playlist != null) {
                    playlistId = playlist.id;
                    // A missing resource id extra defaults to 0, so the caller must send all four
                    // array ids.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(Audioplayer_1588496250_9e698d9f69_PlaylistManager.EXTRA_FILENAME);
                    // Only the empty string is excluded here; a null filename passes, and then
                    // savePlaylist rejects it and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources res = getResources();

                        if (res != null) {
                            // The expander gets the source playlist's id and name, and the lines
                            // below copy the rest of its metadata, so the result keeps the same
                            // identity.
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                            if(playlistExpander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                playlistExpander.description = playlist.description;
                                playlistExpander.coverImage = playlist.coverImage;
                                playlistExpander.category = playlist.category;
                                playlistExpander.author = playlist.author;
                                // The four arrays are handed to expand, and build produces the new
                                // playlist.
                                expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel that arrives during expand is detected here, after the work, and
                    // wins over a built result.
                    if(playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if(expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist.
                        // handleExpandedPlaylist then makes it current.
                        AudioService.onPlaylistExpanded(expanded);
                        handleExpandedPlaylist(expanded);

                        // The save runs after the EXPANDED status and broadcast, so listeners
                        // learn of the expansion before SAVING is recorded.
                        if(saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if(ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever is current; if that is null, savePlaylist reports ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(Audioplayer_1588496250_9e698d9f69_PlaylistManager.EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
        }
    }

    /**
     * Returns the playlist only when it loaded without cancel or failure and is fresh; otherwise
     * it returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        playlistFile = new Playlist.PlaylistLoader();
        Playlist playlist = null;

        if(playlistFile != null) {
            try {
                // The time is read before load, so the time spent loading is not counted in the
                // age.
                final long curTime = System.currentTimeMillis();
                playlistFile.load(this, filename);

                if(!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    final long ageMillisecs = curTime - playlistFile.timestamp;

                    // Example: a one-day limit (86,400,000) and a timestamp two hours old give an
                    // age of 7,200,000, which is FRESH. A timestamp in the future gives a negative
                    // age and is STALE, unless the limit is 0 or below.
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about fresh loads only; onHandleIntent makes the
                        // playlist current afterwards.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                // This is checked apart from the branch above, which skips failed loads, so a
                // failure still sets ERROR_LOADING.
                if(playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Wraps the playlist in a new loader that replaces playlistFile. Bad arguments and a thrown
     * IOException both end in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;

        if(playlist != null && filename != null && !filename.equals("")) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);

            if(playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        if(!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void handleLoadedPlaylist(Playlist playlist, String filename) {
        if(playlist != null) {
            final Intent reply = new Intent();
            reply.setAction(BROADCAST_PLAYLIST_LOADED);
            reply.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist is made current before the broadcast, so receivers calling
            // getCurrentPlaylist see it.
            currentPlaylist = playlist;
            reply.putExtra(EXTRA_FILENAME, filename);
            reply.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(reply);
        }
    }

    private void handleExpandedPlaylist(Playlist playlist) {
        if(playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // As for loads, the playlist is made current before receivers are told.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * Each change is persisted so that other components can read it through getStatus without a
     * reference to this service.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(Audioplayer_1588496250_9e698d9f69_PlaylistManager.STATUS_PREF, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status sent is the one set just before the call, which tells receivers which step
        // failed.
        intent.putExtra(EXTRA_STATUS, status.name());

        if(filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String pref, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME,
                MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(pref, status.name());
                // commit writes synchronously on the worker thread, so the stored status is in
                // place before the next broadcast goes out.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored. A stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs =
                context.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);

        if (prefs != null && prefs.contains(STATUS_PREF)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF,
                               PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These helpers read the persisted status, which stays at the last value written even after
     * the service stops.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * The max age of 0 makes loadPlaylist accept a file of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1588496250_9e698d9f69_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
}

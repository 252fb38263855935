/*
 * Loads, expands and saves a Playlist on the IntentService worker thread, and reports each outcome
 * as a local broadcast. It also writes a status enum to SharedPreferences so other components can
 * poll it through the static helpers without a service instance. onHandleIntent dispatches on the
 * intent action. Load reads a file through a PlaylistLoader and checks its age. Expand builds a
 * playlist from four string-array resources and can then save it. Save writes the playlist held in
 * the shared static field. A cancel request reaches onStartCommand on the main thread and sets
 * volatile flags and loader or expander state, which the worker checks after each step.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1588496254_8f740009a8_PlaylistManager extends IntentService {
    /**
     * Assigned in onCreate, so the broadcast helpers only work after the service has been created.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives a single service instance. Load, expand and setLoadedPlaylist write
     * it; the save and expand actions read it.
     */
    private static Playlist loadedPlaylist;

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     * setStatus keeps it in step with the stored preference.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Shared by load and save. onDestroy checks the status to avoid cancelling a save.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by the cancel action in onStartCommand. The load and expand branches read it.
     */
    private volatile boolean cancelled;

    /**
     * Also used as the SharedPreferences file name for the stored status.
     */
    private static final String COMPONENT_NAME = 
        "com.telvenex.cintarasul.Audioplayer_1588496254_8f740009a8.PlaylistManager";

    /**
     * Actions dispatched in onHandleIntent. The cancel action is also intercepted earlier in
     * onStartCommand.
     */
    private static final String action_load =
        "com.telvenex.cintarasul.Audioplayer_1588496254_8f740009a8.PlaylistManager.action.LOAD";
    private static final String action_expand =
        "com.telvenex.cintarasul.Audioplayer_1588496254_8f740009a8.PlaylistManager.action.EXPAND";
    private static final String action_save =
        "com.telvenex.cintarasul.Audioplayer_1588496254_8f740009a8.PlaylistManager.action.SAVE";
    private static final String action_cancel =
        "com.telvenex.cintarasul.Audioplayer_1588496254_8f740009a8.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions sent through LocalBroadcastManager with CATEGORY_DEFAULT, so only
     * receivers in the same process get them.
     */
    private static final String bcast_playlist_loaded =
        "com.telvenex.cintarasul.Audioplayer_1588496254_8f740009a8.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String bcast_playlist_not_loaded =
        "com.telvenex.cintarasul.Audioplayer_1588496254_8f740009a8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String bcast_playlist_saved =
        "com.telvenex.cintarasul.Audioplayer_1588496254_8f740009a8.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String bcast_playlist_expanded =
        "com.telvenex.cintarasul.Audioplayer_1588496254_8f740009a8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String bcast_error =
        "com.telvenex.cintarasul.Audioplayer_1588496254_8f740009a8.PlaylistManager.broadcast.ERROR";

    private static final String STATUS_KEY = "STATUS";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. This is the max age used when a load intent
     * carries no max-age extra.
     */
    private static final long DEF_CACHE_EXPIRATION_TIME_MILLISECS = 1000 * 60 * 60 * 24;

    private static final String PARAM_PLAYLIST_ID =
        "com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID";

    private static final String PARAM_STATUS =
            "com.telvenex.cintarasul.PlaylistManager.extra.STATUS";

    private static final String PARAM_FILENAME =
        "com.telvenex.cintarasul.PlaylistManager.extra.FILENAME";

    private static final String PARAM_MAX_AGE_MILLISECS =
        "com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String PARAM_SAVE_AFTER_EXPANDING =
        "com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Resource ids of string arrays read by the expand action. An absent extra yields 0, which
     * Resources.getStringArray rejects with Resources.NotFoundException.
     */
    private static final String EXTRA_FILES_RES_ID = 
        "com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = 
        "com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = 
        "com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static String getPrefix() {
        return COMPONENT_NAME + ".";
    }

    public Audioplayer_1588496254_8f740009a8_PlaylistManager() {
        // The string names the worker thread that runs onHandleIntent.
        super("Audioplayer_1588496254_8f740009a8_PlaylistManager");
    }

    /**
     * Reads the stored status rather than the instance field, so it works from any context. An
     * expansion counts as loading.
     */
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(action_load, null, context, 
            Audioplayer_1588496254_8f740009a8_PlaylistManager.class);
        intent.putExtra(PARAM_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept a stored playlist of any age.
        intent.putExtra(PARAM_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is missing, reading fails, the playlist is stale, or the loader
     * is cancelled or fails. If cancelled, no status is set here, so it stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // Kept in a field so onStartCommand and onDestroy can mark it cancelled while load runs.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return playlist;
        }

        try {
            // The time is captured before loading, so age is measured from the start of the call.
            // Example: timestamp 1000, now 5000, maxAge 3600 gives age 4000 > 3600, so the status
            // is STALE.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long age = now - loader.timestamp;
                // a non-positive max age accepts a playlist of any age
                if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService receives the playlist on the worker thread, before the loaded
                    // broadcast goes out.
                    AudioService.onPlaylistLoaded(playlist);
                }
                else {
                    setStatus(PlaylistStatus.STALE);
                }
            }
            // Checked apart from the branch above, so a failed loader ends with ERROR_LOADING.
            if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when the key is absent. valueOf throws IllegalArgumentException if the
     * stored string names no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(COMPONENT_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(
                prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException each end in ERROR_SAVING and an
     * error broadcast carrying that status. Success sets SAVED and broadcasts the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    // saved is already false here, just need the status
                }
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field, which broadcastError reads, and the preference, which readStatus reads.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * Includes EXPANDING because an expansion may be followed by a save.
     */
    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(bcast_playlist_saved);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PARAM_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so readers see the new status before the worker goes on. This
     * runs on the worker thread, where blocking is acceptable.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(COMPONENT_NAME, MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putString(key, status.name());
        editor.commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A save in progress is left alone. A pending or running load is marked cancelled by setting
     * its state directly, and a pending or running expansion is cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches the job that is
     * already running. The cancel intent still goes to super and is queued; onHandleIntent then
     * ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action_cancel.equals(action)) {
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
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The status comes from the field, so callers set it first with setStatus.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(bcast_error);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PARAM_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(PARAM_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PARAM_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (action_load.equals(action)) {
            // Published before reading extras, so pollers see LOADING for the whole load.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(PARAM_FILENAME);
            long maxAge = 
                intent.getLongExtra(PARAM_MAX_AGE_MILLISECS, DEF_CACHE_EXPIRATION_TIME_MILLISECS);
            Playlist playlist = null;
            if (filename != null && !"".equals(filename)) {
                playlist = loadPlaylist(filename, maxAge);
                // Cancellation is checked only after loadPlaylist returns, and it takes precedence
                // over any playlist that was produced.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist == null) {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(bcast_playlist_not_loaded);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or still
                    // LOADING if the loader was cancelled without an exception.
                    notLoadedIntent.putExtra(PARAM_STATUS, status.name());
                    notLoadedIntent.putExtra(PARAM_FILENAME, filename);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist != null) {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction(bcast_playlist_loaded);
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Stored before broadcasting, so receivers that call getLoadedPlaylist see the new
                // playlist.
                loadedPlaylist = playlist;
                loadedIntent.putExtra(PARAM_FILENAME, filename);
                loadedIntent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
                this.broadcastManager.sendBroadcast(loadedIntent);
            }
        }
        else if (action_expand.equals(action)) {
            // Set before anything else, so a missing loaded playlist also passes through EXPANDING
            // before ERROR_EXPANDING.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist loadedPlaylist = getLoadedPlaylist();
            if (loadedPlaylist != null) {
                boolean saveAfter = false;
                String id = loadedPlaylist.id;
                Playlist expanded = null;
                // Each array id defaults to 0 when the extra is absent.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(PARAM_FILENAME);
                // A null filename passes this check, so saveAfter may be true. savePlaylist then
                // rejects the null name with ERROR_SAVING.
                if (!("".equals(filename))) {
                    saveAfter = intent.getBooleanExtra(PARAM_SAVE_AFTER_EXPANDING, false);
                }
                // A cancel that came in before expansion started ends the action without touching
                // resources.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedPlaylist.id);
                    return;
                }
                else if (loadedPlaylist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        expander = new Playlist.PlaylistExpander(
                            loadedPlaylist.id, loadedPlaylist.name);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            // The expanded playlist keeps the save file and track limits of the
                            // loaded one.
                            expander.savePlaylistFile = loadedPlaylist.savePlaylistFile;
                            expander.maxTracksShuffle = loadedPlaylist.playlistMaxTracksShuffle;
                            expander.maxTracksLoad = loadedPlaylist.playlistMaxTracksLoad;
                            expander.maxTracksPlay = loadedPlaylist.playlistMaxTracksPlay;
                            expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancellation during expansion wins over any result that was built.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                    return;
                }
                else if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Receives the expanded playlist. The static field is only
                    // replaced below.
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(bcast_playlist_expanded);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static field is replaced before the broadcast, so receivers and a
                        // later save action see the expanded playlist.
                        Audioplayer_1588496254_8f740009a8_PlaylistManager.loadedPlaylist = expanded;
                        expandedIntent.putExtra(PARAM_PLAYLIST_ID, expanded.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                    }
                    if (saveAfter) {
                        // Writes to the file named in the expand intent. savePlaylist moves the
                        // status through SAVING to SAVED or ERROR_SAVING.
                        savePlaylist(expanded, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            }
            else {
                // Reached when no playlist has been loaded or set yet, so no id can be sent.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        else if (action_save.equals(action)) {
            // savePlaylist sets SAVING again. A null loadedPlaylist or a missing filename ends in
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(PARAM_FILENAME);
            savePlaylist(loadedPlaylist, filename);
        }
        else if (action_cancel.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }
}

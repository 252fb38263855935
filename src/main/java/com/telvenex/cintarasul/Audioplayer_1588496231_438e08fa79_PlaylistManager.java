/*
 * Loads, expands and saves a playlist on the IntentService worker thread and reports each outcome
 * as a local broadcast. Progress is kept in a status that lives both in a volatile field and in a
 * private SharedPreferences file, so the static helpers can read it without a service instance. A
 * load reads a file through a PlaylistLoader and checks its age; an expand builds a new playlist
 * from four string-array resources on top of the current one; a save writes the current playlist
 * to a file. The loaded or expanded playlist is held in a static field shared with callers. Cancel
 * intents are acted on in onStartCommand on the main thread, which sets flags and cancels the
 * loader or expander that the worker checks after each step.
 */
package com.telvenex.cintarasul;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588496231_438e08fa79_PlaylistManager extends IntentService {
    /**
     * Every action and broadcast name starts with the string returned by getPrefix.
     */
    private static final String ACTION_CANCEL = "com.telvenex.cintarasul.Audioplayer_1588496231_438e08fa79.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.telvenex.cintarasul.Audioplayer_1588496231_438e08fa79.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.telvenex.cintarasul.Audioplayer_1588496231_438e08fa79.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.telvenex.cintarasul.Audioplayer_1588496231_438e08fa79.PlaylistManager.action.SAVE";
    private static final String BROADCAST_ERROR = "com.telvenex.cintarasul.Audioplayer_1588496231_438e08fa79.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.telvenex.cintarasul.Audioplayer_1588496231_438e08fa79.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.telvenex.cintarasul.Audioplayer_1588496231_438e08fa79.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.telvenex.cintarasul.Audioplayer_1588496231_438e08fa79.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.telvenex.cintarasul.Audioplayer_1588496231_438e08fa79.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Private preferences file that holds only the last status, under PREFERENCES_KEY_STATUS.
     */
    private static final String PREFERENCES_FILE = "com.telvenex.cintarasul.Audioplayer_1588496231_438e08fa79.PlaylistManager";
    private static final String PREFERENCES_KEY_STATUS = "STATUS";
    /**
     * Set after a successful load or expand and read as the input of expand and save; callers can
     * also replace it through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcaster;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * once set it stays true for this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Kept in a field rather than a local so that onStartCommand and onDestroy can cancel a
     * running expand from another thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Mirrors the value last written to preferences by setStatus, and is the value put into error
     * and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Keys for both incoming request extras and outgoing broadcast extras.
     */
    private static final class Extras {
        public static final String DESCRIPTIONS_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        public static final String FILENAME = "com.telvenex.cintarasul.PlaylistManager.extra.FILENAME";
        public static final String FILES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID";
        public static final String MAX_AGE_MILLISECS = "com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS";
        public static final String PLAYLIST_ID = "com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID";
        public static final String SAVE_AFTER_EXPANDING = "com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
        public static final String STATUS = "com.telvenex.cintarasul.PlaylistManager.extra.STATUS";
        public static final String TITLES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID";
        public static final String TRACK_TYPES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    }

    /**
     * A max age of 0 switches off the staleness check in loadPlaylist; an intent without this
     * extra gets a one-day limit instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588496231_438e08fa79_PlaylistManager.class);
        intent.putExtra(Extras.FILENAME, filename);
        intent.putExtra(Extras.MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getPrefix() {
        return "com.telvenex.cintarasul.Audioplayer_1588496231_438e08fa79.PlaylistManager.";
    }

    /**
     * The name given to super names the worker thread that runs onHandleIntent.
     */
    public Audioplayer_1588496231_438e08fa79_PlaylistManager() {
        super("Audioplayer_1588496231_438e08fa79_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast in this class goes through this local broadcaster, so it must exist
        // before the first intent is handled.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Unless a save is in progress, a loader that is still pending or running is marked
        // cancelled, so a save is not interrupted when the service is destroyed.
        if (!(this.status == PlaylistStatus.SAVING || this.loader == null || !(this.loader.isPending() || this.loader.isRunning()))) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null) {
            if (this.expander.isPending() || this.expander.isRunning()) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one queued intent at a time, so only one load, expand or save
        // is ever active per instance.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(Extras.FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(Extras.MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // An empty or missing filename is rejected before any loader is created, with
                // status ERROR_LOADING.
                if (filename == null || filename.equals("")) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Checked after the load returns because a cancel can arrive from the main thread
                // while the load runs; a cancel wins even if a playlist was read. The expander
                // check also catches an expand cancelled earlier on this instance.
                if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast is sent, so a receiver calling
                        // getCurrentPlaylist sees the new playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(Extras.FILENAME, filename);
                        broadcastIntent.putExtra(Extras.PLAYLIST_ID, playlist.id);
                        this.broadcaster.sendBroadcast(broadcastIntent);
                    }
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries whatever loadPlaylist left: NOT_FOUND, STALE or ERROR_LOADING, the
                    // last also when the loader reported failure without an exception.
                    broadcastIntent.putExtra(Extras.STATUS, this.status.name());
                    broadcastIntent.putExtra(Extras.FILENAME, filename);
                    this.broadcaster.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist expandedPlaylist = null;
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so a concurrent setCurrentPlaylist cannot change the base
                // halfway through the expand.
                Playlist basePlaylist = currentPlaylist;
                if (basePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = basePlaylist.id;
                // All four resource ids must be supplied; a missing one reads as 0, which is not a
                // valid resource id.
                int filesResId = intent.getIntExtra(Extras.FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(Extras.TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(Extras.DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(Extras.TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(Extras.FILENAME);
                // A save needs both the flag and a non-empty filename. With the flag set and no
                // filename, the null passes this test, and savePlaylist then rejects it and
                // reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(Extras.SAVE_AFTER_EXPANDING, false);
                // Only a cancel that arrived before this point is caught here; later cancels are
                // caught after the expand returns.
                if (this.cancelled) {
                    // Nothing is expanded, and nothing else is reported.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Assigned to the field before expanding, so a cancel arriving during
                        // expand reaches this expander.
                        this.expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander playlistExpander = this.expander;
                            // Album, artist, artwork and base path are copied from the base
                            // playlist so the expanded playlist keeps them.
                            playlistExpander.basePath = basePlaylist.basePath;
                            playlistExpander.album = basePlaylist.album;
                            playlistExpander.artist = basePlaylist.artist;
                            playlistExpander.artwork = basePlaylist.artwork;
                            expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancelled expander discards any result it built and reports
                // CANCELLED_EXPANDING.
                if (this.expander != null && this.expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The audio service is told about the new playlist before the expanded
                    // broadcast goes out.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(Extras.PLAYLIST_ID, expandedPlaylist.id);
                        this.broadcaster.sendBroadcast(broadcastIntent);
                    }
                    // The save runs after the EXPANDED broadcast, so status then moves on to
                    // SAVING and ends as SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; with none loaded, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(Extras.FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, so a cancel takes effect at once instead
        // of waiting behind the job it cancels. The intent still goes to super, so it is also
        // queued and reaches onHandleIntent, where it does nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A null playlist or a null or empty filename skips the save and falls through to the
     * ERROR_SAVING broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so that onDestroy sees it, and while status is SAVING onDestroy
            // leaves it running.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                // After an IOException control falls through to ERROR_SAVING, because the success
                // path returns early.
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns the playlist only when it is fresh; for every other outcome it returns null and
     * leaves the reason in status, or sets no status if the loader was cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Taken before the load, so the age is measured against the time the request
                // started.
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, filename);
                // No status is set here on a cancel. onHandleIntent decides between CANCELLED_LOADING
                // and the not-loaded broadcast.
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                    if (this.loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // With a max age of one day (86,400,000 ms) and a file stamped two days earlier,
                // loadAge is 172,800,000, which is over the limit, so the result is STALE. A
                // negative age, meaning a timestamp later than now, also counts as stale.
                long loadAge = currentTimeMillis - this.loader.timestamp;
                if (maxAgeMillisecs > 0 && (loadAge < 0 || loadAge > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                // The playlist is built only after the cancel, failure and age checks pass.
                Playlist playlist = this.loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // The audio service is told before the playlist is returned to onHandleIntent for
                // broadcasting.
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Status is written to both places so the static getters, which read only preferences, agree
     * with the running service.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        saveStatus(PREFERENCES_KEY_STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Extras.FILENAME, filename);
        this.broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the worker thread waits until the status is
                // stored before going on.
                editor.commit();
            }
        }
    }

    /**
     * The current status name is always included; filename and playlist id are added only when
     * they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Extras.STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(Extras.FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(Extras.PLAYLIST_ID, playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }

    /**
     * Returns UNKNOWN until a status has been written; otherwise the stored name must be a
     * PlaylistStatus constant, which holds for names written by saveStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (preferences == null || !preferences.contains(PREFERENCES_KEY_STATUS)) {
            return status;
        }
        return PlaylistStatus.valueOf(preferences.getString(PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * True during an expand as well as a load.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True for SAVING and also for EXPANDING; SAVED and ERROR_SAVING count as not saving.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
}

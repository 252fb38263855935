/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, and
 * reports each outcome through local broadcasts. Callers start it with intents that carry one of
 * the action strings and the extras defined below. Progress is kept as a PlaylistStatus in a field
 * and also in private shared preferences, so the static helpers can query it from any context
 * without a service instance. A loaded or expanded playlist is held in a static field that later
 * expand and save requests work from, so an expand needs a prior successful load or a
 * setCurrentPlaylist call. Cancel requests are acted on in onStartCommand, before the queued work
 * reaches onHandleIntent.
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
 * As an IntentService, it passes queued intents to onHandleIntent one by one on a single worker
 * thread, while onCreate, onStartCommand and onDestroy run on the main thread.
 */
public class Audioplayer_1588496250_a16e0798d1_PlaylistManager extends IntentService {

    /**
     * Callers must use these exact strings as the intent action; anything else falls through every
     * branch of onHandleIntent and does nothing.
     */
    static final String ACTION_LOAD =
            "com.telvenex.cintarasul.Audioplayer_1588496250_a16e0798d1.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND =
            "com.telvenex.cintarasul.Audioplayer_1588496250_a16e0798d1.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE =
            "com.telvenex.cintarasul.Audioplayer_1588496250_a16e0798d1.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL =
            "com.telvenex.cintarasul.Audioplayer_1588496250_a16e0798d1.PlaylistManager.action.CANCEL";

    /**
     * The four resource-id extras are read with a default of 0 when handling ACTION_EXPAND.
     */
    static final String EXTRA_FILES_RES_ID =
            "com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
            "com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_PLAYLIST_ID =
            "com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_FILENAME =
            "com.telvenex.cintarasul.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long. A value of 0 or less makes loadPlaylist accept a file of any age; when the
     * extra is absent, onHandleIntent uses one day (86,400,000 ms).
     */
    static final String EXTRA_MAX_AGE_MILLISECS =
            "com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_STATUS =
            "com.telvenex.cintarasul.PlaylistManager.extra.STATUS";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process see them.
     */
    static final String BROADCAST_ERROR =
            "com.telvenex.cintarasul.Audioplayer_1588496250_a16e0798d1.PlaylistManager.broadcast.ERROR";
    static final String BROADCAST_PLAYLIST_LOADED =
            "com.telvenex.cintarasul.Audioplayer_1588496250_a16e0798d1.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.telvenex.cintarasul.Audioplayer_1588496250_a16e0798d1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.telvenex.cintarasul.Audioplayer_1588496250_a16e0798d1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED =
            "com.telvenex.cintarasul.Audioplayer_1588496250_a16e0798d1.PlaylistManager.broadcast.PLAYLIST_SAVED";


    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only in onStartCommand and never reset, so once a cancel arrives every later request
     * handled by this instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives a single service instance and is shared with getCurrentPlaylist and
     * setCurrentPlaylist callers.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1588496250_a16e0798d1_PlaylistManager() {
        super("Audioplayer_1588496250_a16e0798d1_PlaylistManager");
    }


    /**
     * Reads the same preferences file that putStatus writes, and gives UNKNOWN when no status has
     * been stored yet. Enum.valueOf throws IllegalArgumentException for a string that is not a
     * constant name, so the key must only hold values written by putStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.telvenex.cintarasul.Audioplayer_1588496250_a16e0798d1.PlaylistManager",
                Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            storedStatus = PlaylistStatus.valueOf(statusStr);
        }
        return storedStatus;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here, and isSaving also counts it as saving, because an expand
     * can end in a save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus st = readStatus(context);
        return st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus st = readStatus(context);
        return st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Keeps the in-memory field and the stored copy in step: broadcastError reads the field, while
     * the static helpers read the stored copy.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatus("STATUS", newStatus);
    }

    private void putStatus(String propName, PlaylistStatus newStatus) {
        SharedPreferences p = getSharedPreferences(
                "com.telvenex.cintarasul.Audioplayer_1588496250_a16e0798d1.PlaylistManager",
                Context.MODE_PRIVATE);

        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            if (editor != null) {
                editor.putString(propName, newStatus.name());
                // commit writes synchronously, so the new status is stored before the next step of
                // the request runs.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent broadcast = new Intent();
        broadcast.setAction(
                BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Puts the current status name on the error, so callers must call setStatus before this to
     * tell receivers which failure happened. Either optional extra is left out when null.
     */
    private void broadcastError(String fileName, String id) {
        Intent broadcast = new Intent();
        broadcast.setAction(
                BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (fileName != null)
            broadcast.putExtra(EXTRA_FILENAME, fileName);
        if (id != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, id);

        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Returns the name of the preferences file used for the status, followed by a dot.
     */
    public static String getKeyPrefix() {
        return "com.telvenex.cintarasul.Audioplayer_1588496250_a16e0798d1.PlaylistManager.";
    }

    /**
     * Sets a maximum age of 0, so a load started this way accepts the stored playlist no matter
     * how old it is.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1588496250_a16e0798d1_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent reaches onHandleIntent; every broadcast helper depends on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader field holds the save in progress, so it is left to finish.
        // Otherwise a pending or running load is marked CANCELLED, and an expander is cancelled in
        // every status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * Returns null when the playlist is stale, missing, failed or cancelled, and records the
     * reason in status. Example: start 10,000 and timestamp 4,000 give a delta of 6,000, which
     * fails a 5,000 maximum age (STALE) but passes with a maximum age of 0. A timestamp later than
     * start makes delta negative, which is rejected unless the maximum age is 0 or less.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                long start = System.currentTimeMillis();
                loader.load(this, fileName);

                // A load that was cancelled without failing leaves status at LOADING and returns
                // null; onHandleIntent then sees isCancelled and reports CANCELLED_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long lastModified = loader.timestamp;
                    long delta = start - lastModified;

                    // A non-positive maximum age accepts the playlist regardless of its age
                    if (maxAgeMillis <= 0 || (delta >= 0 && delta <= maxAgeMillis)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist before onHandleIntent sends the
                        // loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                // This catch must come before the IOException one because FileNotFoundException is
                // its subclass; in the reverse order the code would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist, or a null or empty file name, fails at once with ERROR_SAVING and an error
     * broadcast; otherwise the playlist is written and the outcome is broadcast.
     */
    private void savePlaylist(Playlist p, String fileName) {
        if (p == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader field while status is SAVING means onDestroy leaves this save
            // running instead of cancelling it.
            loader = new Playlist.PlaylistLoader(p);

            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Intent broadcast = null;
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // 1000*60*60*24 is 86,400,000 ms, which fits in an int before it is widened to
                // long.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000*60*60*24);

                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist p = loadPlaylist(fileName, maxAgeMillis);

                    // Both cancel paths count: the cancelled flag set by onStartCommand, and a
                    // loader or expander cancelled directly, for example by onDestroy.
                    if (!cancelled && (loader == null || !loader.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (p != null) {
                            broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast is sent, so a receiver that calls
                            // getCurrentPlaylist gets this playlist.
                            currentPlaylist = p;
                            broadcast.putExtra(EXTRA_FILENAME, fileName);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
                            broadcastManager.sendBroadcast(broadcast);
                        } else {
                            broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
                            // apart.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, fileName);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpanding = false;
                // Expanding always starts from the playlist held in the static field, not from
                // anything in the intent.
                Playlist p = currentPlaylist;

                if (p == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String id = p.id;
                    Playlist expanded = null;

                    // A missing id extra gives 0, which getStringArray rejects with
                    // Resources.NotFoundException, so all four extras must be supplied.
                    int filesResId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);


                    String fileName = intent.getStringExtra(EXTRA_FILENAME);

                    // The flag alone is not enough: an empty file name turns saving off. A null
                    // name passes this check, and savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(fileName)
                            && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        saveAfterExpanding = true;
                    }

                    // A cancel that arrived before this point stops the request here, before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.id);
                        return;
                    }  else if (p != null) {
                        Resources res = getResources();

                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(p.id, p.name);

                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Copies the source playlist's metadata onto the expander so the
                                // built playlist keeps it.
                                expander.title = p.title;
                                expander.description = p.description;
                                expander.author = p.author;
                                expander.artwork = p.artwork;
                                expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation is checked first, so an expansion cancelled mid-way is reported
                    // as cancelled even if it returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);

                        if (expanded != null) {
                            broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before receivers are
                            // told, so a later ACTION_SAVE writes the expanded form.
                            currentPlaylist = expanded;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                    expanded.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }

                        // Status then moves from EXPANDED to SAVING and then to SAVED or
                        // ERROR_SAVING, with a separate saved or error broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the static field holds; if nothing has been loaded or expanded
                // yet, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

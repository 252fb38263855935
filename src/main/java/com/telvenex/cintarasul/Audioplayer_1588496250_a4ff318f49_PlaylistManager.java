/*
 * An IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome through local broadcasts. Each action in onHandleIntent sets a status that setStatus
 * keeps in a volatile field and also writes to private shared preferences, so static helpers such
 * as readStatus can query progress from any ContextWrapper. The static currentPlaylist links the
 * steps: a successful load or expand stores a playlist there, and expand and save read it, so an
 * expand or save with no stored playlist ends in an error broadcast. Cancel requests arrive
 * through onStartCommand on the main thread and set flags that the worker checks after each step.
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

public class Audioplayer_1588496250_a4ff318f49_PlaylistManager extends IntentService {

    public static final String EXTRA_MAX_FILE_AGE = "com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String ACTION_LOAD = "com.telvenex.cintarasul.Audioplayer_1588496250_a4ff318f49.PlaylistManager.action.LOAD";
    public static final String ACTION_CANCEL = "com.telvenex.cintarasul.Audioplayer_1588496250_a4ff318f49.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.telvenex.cintarasul.Audioplayer_1588496250_a4ff318f49.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String EXTRA_PLAYLIST_ID = "com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILENAME = "com.telvenex.cintarasul.PlaylistManager.extra.FILENAME";
    public static final String BROADCAST_ERROR = "com.telvenex.cintarasul.Audioplayer_1588496250_a4ff318f49.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_STATUS = "com.telvenex.cintarasul.PlaylistManager.extra.STATUS";
    public static final String ACTION_SAVE = "com.telvenex.cintarasul.Audioplayer_1588496250_a4ff318f49.PlaylistManager.action.SAVE";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.telvenex.cintarasul.Audioplayer_1588496250_a4ff318f49.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_EXPAND = "com.telvenex.cintarasul.Audioplayer_1588496250_a4ff318f49.PlaylistManager.action.EXPAND";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.telvenex.cintarasul.Audioplayer_1588496250_a4ff318f49.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String EXTRA_FILES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.telvenex.cintarasul.Audioplayer_1588496250_a4ff318f49.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Returns the shared leading part of the action and broadcast names; the EXTRA_ keys use a
     * shorter prefix without the class part and do not start with it.
     */
    public static String getPrefix() {
        return "com.telvenex.cintarasul.Audioplayer_1588496250_a4ff318f49.PlaylistManager.";
    }

    /**
     * Holds the loader for loads and also the wrapper for saves, since savePlaylist reassigns it;
     * onDestroy therefore skips cancelling it while status is SAVING.
     */
    private volatile Playlist.PlaylistLoader playlistReader;

    /**
     * Set only by ACTION_CANCEL and not reset within this service instance, so later load and
     * expand requests handled by the same instance also end as cancelled.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Mirrors the last value persisted by setStatus; broadcastError and the not-loaded broadcast
     * send its name to explain the outcome.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static so the playlist outlives this service instance, which an IntentService stops once its
     * queue is empty; expand and save depend on it surviving between requests.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1588496250_a4ff318f49_PlaylistManager() {
        super("Audioplayer_1588496250_a4ff318f49_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while the
     * worker is still busy; the cancel intent is still passed to super and queued, where
     * onHandleIntent matches no branch and does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistReader != null) {
                    // Writes the loader state directly; the load branch also checks the cancelled
                    // flag after loadPlaylist returns, so the request is reported as
                    // CANCELLED_LOADING either way.
                    playlistReader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While saving, playlistReader holds the save wrapper, so it is left alone here to avoid
        // marking a save as cancelled.
        if (status != PlaylistStatus.SAVING && playlistReader != null) {
            if (playlistReader.isPending() || playlistReader.isRunning()) {
                playlistReader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxFileAge = intent.getLongExtra(EXTRA_MAX_FILE_AGE, DateUtils.DAY_IN_MILLIS);
                // A null or empty filename goes straight to ERROR_LOADING; the error broadcast
                // includes the filename only when it is non-null.
                if (filename != null && ! "".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxFileAge);
                    // Cancellation is checked before the result, so a playlist that finished
                    // loading just as a cancel arrived is dropped and currentPlaylist stays
                    // unchanged.
                    if (cancelled ||
                            playlistReader != null && playlistReader.isCancelled() ||
                            playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent doneIntent = new Intent();
                            doneIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only on a successful, uncancelled load,
                            // before receivers hear about it.
                            currentPlaylist = playlist;
                            doneIntent.putExtra(EXTRA_FILENAME, filename);
                            doneIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(doneIntent);
                        }
                    } else {
                        // EXTRA_STATUS says why nothing was loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING. It is still LOADING if the reader was cancelled
                        // without an exception.
                        Intent doneIntent = new Intent();
                        doneIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        doneIntent.putExtra(EXTRA_STATUS, status.name());
                        doneIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(doneIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding works on the playlist left by the last load or expand, or on one set
                // through setCurrentPlaylist.
                Playlist inputPlaylist = currentPlaylist;
                String playlistId = null;
                if (inputPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    playlistId = inputPlaylist.id;
                    // All four array resource ids must be supplied; the default 0 names no
                    // resource, and getStringArray throws Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename disables saving here; with a null filename and the
                    // flag set, savePlaylist rejects the name and broadcasts ERROR_SAVING after
                    // the expanded broadcast.
                    final boolean saveAfterExpanding = ! "".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist;
                    // Returns early after reporting CANCELLED_EXPANDING, so no expander is created
                    // and currentPlaylist is untouched.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.id);
                        expandedPlaylist = null;
                        return;
                    } else if (inputPlaylist == null) {
                        expandedPlaylist = null;
                    } else {
                        final Resources resources = getResources();
                        if (resources == null) {
                            expandedPlaylist = null;
                        } else {
                            // Stored in the field before expanding so a cancel from onStartCommand
                            // or onDestroy can reach this expander while expand runs.
                            playlistExpander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.name);
                            if (playlistExpander == null) {
                                expandedPlaylist = null;
                            } else {
                                final String[] fileUrls = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Playlist-level metadata is copied from the input playlist; only
                                // the tracks come from the resource arrays.
                                playlistExpander.title = inputPlaylist.title;
                                playlistExpander.author = inputPlaylist.author;
                                playlistExpander.subtitle = inputPlaylist.subtitle;
                                playlistExpander.imageUrl = inputPlaylist.imageUrl;

                                expandedPlaylist = playlistExpander
                                        .expand(fileUrls, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked before the result, so a cancel during expand wins even if build
                    // returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told first, then currentPlaylist is replaced and the
                        // broadcast sent, so receivers of the broadcast see the expanded playlist
                        // through getCurrentPlaylist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent doneIntent = new Intent();
                            doneIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            doneIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(doneIntent);
                        }
                        // Saving runs after the expanded broadcast, moving status from EXPANDED to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again; a null currentPlaylist or a null or empty
                // filename ends in ERROR_SAVING with an error broadcast.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
        }
    }

    /**
     * Returns a playlist only when the read neither failed nor was cancelled and the file is fresh
     * enough; every other path returns null and leaves the reason in status, which is set to
     * STALE, ERROR_LOADING or NOT_FOUND, or left at LOADING after a cancel.
     */
    private Playlist loadPlaylist(String filename, long maxFileAge) {
        playlistReader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (playlistReader != null) {
            try {
                // The clock is read before loading, so the file age is measured from the start of
                // the request rather than after the read.
                long now = System.currentTimeMillis();
                playlistReader.load(this, filename);
                // A cancelled or failed read returns null and, if cancelled, leaves status at LOADING.
                if (! playlistReader.isCancelled() && ! playlistReader.hasFailed()) {
                    long age = now - playlistReader.timestamp;
                    // A max age of 0 or less turns the check off. With the one-day default of
                    // 86,400,000 ms, a timestamp 90,000,000 ms before now gives STALE; a timestamp
                    // later than now gives a negative age and is also STALE.
                    if (maxFileAge > 0 && (age < 0 || age > maxFileAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistReader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                // Checked separately from the branch above so a failed read always ends as
                // ERROR_LOADING.
                if (playlistReader.hasFailed()) {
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
        }
        return playlist;
    }

    /**
     * Wraps the playlist in a new loader and writes it to filename; success sets SAVED, broadcasts
     * and returns early, while a null playlist, a null or empty name, or an IOException falls
     * through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl != null && filename != null && ! "".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistReader = new Playlist.PlaylistLoader(pl);
            if (playlistReader == null) {
                return;
            }

            try {
                playlistReader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and the persisted copy together, so readStatus in other components agrees
     * with this service.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        persistStatus("STATUS", newStatus);
    }

    private void persistStatus(String keyName, PlaylistStatus state) {
        SharedPreferences prefs = getSharedPreferences(
                "com.telvenex.cintarasul.Audioplayer_1588496250_a4ff318f49.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(keyName, state.name());
                // commit writes synchronously, so the new status is stored before the broadcast
                // that follows a status change.
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name; filename and playlist id are added only when non-null, so
     * receivers must allow for either being absent.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            errorIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(savedIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588496250_a4ff318f49_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when no status has been stored; a stored value must be the name of a
     * PlaylistStatus constant, which setStatus guarantees, or valueOf throws.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus statusRead = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(
                "com.telvenex.cintarasul.Audioplayer_1588496250_a4ff318f49.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
            statusRead = PlaylistStatus.valueOf(
                    sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return statusRead;
    }

    /**
     * These helpers read the persisted value rather than the field, so they work without a running
     * service instance and reflect the last status written, even from an earlier run.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus statusRead = readStatus(contextWrapper);
        return statusRead == PlaylistStatus.LOADING || statusRead == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus statusRead = readStatus(contextWrapper);
        return statusRead == PlaylistStatus.SAVING || statusRead == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Passes a max age of 0, which turns the staleness check in loadPlaylist off; intents without
     * this extra default to one day instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1588496250_a4ff318f49_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_FILE_AGE, 0L);
        return loadIntent;
    }

}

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
 * Load, expand and save requests run one at a time, in arrival order, on the IntentService worker
 * thread. CANCEL is acted on in onStartCommand() on the main thread, so the cross-thread fields
 * are volatile. Status is also kept in shared preferences so the static readers can see it without
 * a running instance.
 */
public class Audioplayer_1588496227_2abd962c4d_PlaylistManager extends IntentService {

    /** The package component of the fully qualified action strings. */
    private final static String SCOPE =
        "com.telvenex.cintarasul.Audioplayer_1588496227_2abd962c4d" + ".";

    /** Used for persisting the status. */
    private final static String PLAYLIST_MANAGER_PREFS = SCOPE + "PlaylistManager";

    /** Returns the prefix shared by the action and broadcast strings of this service. */
    public static String getScope() {
        // Equals SCOPE + "PlaylistManager.", so getScope() + "action.LOAD" is exactly the LOAD
        // action built in createLoadIntent().
        return "com.telvenex.cintarasul.Audioplayer_1588496227_2abd962c4d.PlaylistManager.";
    }

    /**
     * The Playlist currently in effect. This value is updated when a Playlist is successfully
     * loaded or expanded.
     */
    private static Playlist currentPlaylist;

    /** Sends the broadcasts of this service within this process. */
    private LocalBroadcastManager broadcaster;

    /**
     * The current status of this PlaylistManager.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /* Set by onStartCommand() when a CANCEL intent arrives. */
    private volatile boolean cancelled;

    /* References the live PlaylistLoader instance. Needed for canceling and shutting down. */
    private volatile Playlist.PlaylistLoader loader;

    /* References the live PlaylistExpander instance. Needed for canceling and shutting down. */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * An {@link IntentService} subclass for handling requests to load, expand and save Playlists
     * in a background thread. {@link IntentService} creates a separate worker thread that handles
     * all Intents delivered to {@link #onHandleIntent(Intent)}. If you make incoming requests in
     * rapid succession, they are queued.
     */
    public Audioplayer_1588496227_2abd962c4d_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1588496227_2abd962c4d_PlaylistManager");
    }

    /**
     * Creates a new Intent that asks this service to load a Playlist.
     *
     * @param fileName The name of the file from which to load the Playlist.
     *
     * @return A new Intent that can be used in a call to {@link Context#startService(Intent)}.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(
            SCOPE + "PlaylistManager.action.LOAD",
            null,
            context,
            Audioplayer_1588496227_2abd962c4d_PlaylistManager.class);
        // The extra keys are not built from SCOPE, but they must match the literal keys read in
        // onHandleIntent().
        intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME", fileName);
        // Set MAX_AGE_MILLISECS to 0 to avoid the age check in loadPlaylist().
        intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        // Without the MAX_AGE_MILLISECS extra, onHandleIntent() would apply its one-day default.
        return intent;
    }

    /**
     * Loads the Playlist with the given fileName.
     * 
     * @param fileName The name of the Playlist file to load.
     * 
     * @param maxAgeMillis The maximum age in milliseconds of the loaded Playlist. If this
     * threshold is exceeded, the Playlist is considered stale. A value of <code>0</code>
     * indicates that no age check is performed.
     * 
     * @return The fresh Playlist, or <code>null</code> if it could not be found, could not be
     * read, was not loaded or is stale.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        // Stored in the field before load() starts, so onStartCommand() and onDestroy() can mark
        // it cancelled from the main thread.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return playlist;
        }
        try {
            // Taken before loading, so the age is measured from when the request started.
            long time = System.currentTimeMillis();
            loader.load(this, fileName);
            if (loader.isCancelled() || loader.hasFailed()) {
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // Either way, we have no Playlist, so return null.
            } else {
                // Now, if we're doing an age check, make sure it passes.
                long ageMillis = time - loader.timestamp;
                // A negative age (timestamp later than now) also counts as stale. Example:
                // maxAgeMillis 86,400,000 and a timestamp two days old gives an age of
                // 172,800,000, which means STALE. A maxAgeMillis of 0 skips the check.
                if (maxAgeMillis > 0  &&  (ageMillis < 0  ||  ageMillis > maxAgeMillis)) {
                    // The age check was specified and has failed.
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // There's no age check or the age check passed. So in any case
                    // we have a fresh Playlist!
                    playlist = loader.getPlaylist(this);
                    // FRESH is stored before AudioService is told, so anything it triggers reads
                    // FRESH.
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        } catch (FileNotFoundException e) {
            // Must stay ahead of the IOException catch, because FileNotFoundException is a
            // subclass of it.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            // Could not access/read file.
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        // When the loader is cancelled, no status is set here, so the caller's
        // LOADING remains.
        return playlist;
    }

    /**
     * Reads the PlaylistManager status from shared preferences, rather than from an instance field.
     * This allows the methods below to determine status even when the PlaylistManager instance is
     * not running.
     *
     * @param contextWrapper The ContextWrapper in which this method is being invoked.
     *
     * @return Either PlaylistStatus.UNKNOWN, or the last status that was set within an instance
     * of PlaylistManager.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Without a stored "STATUS" key, the result is UNKNOWN. A stored string that is not a
        // PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
            contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
        if (prefs != null  &&  prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the static base Playlist that later EXPAND and SAVE requests read.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * If the status of the PlaylistManager is PlaylistStatus.EXPANDING, returns
     * <code>true</code>; otherwise, <code>false</code>.
     *
     * @param contextWrapper The ContextWrapper in which this method is being invoked.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the persisted value, which stays until the next setStatus() call, even after the
        // service instance is gone.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * If the status of the PlaylistManager is one of PlaylistStatus.LOADING or
     * PlaylistStatus.EXPANDING, returns <code>true</code>; otherwise, <code>false</code>.
     *
     * @param contextWrapper The ContextWrapper in which this method is being invoked.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING  ||  status == PlaylistStatus.EXPANDING;
    }

    /**
     * If the status of the PlaylistManager is one of PlaylistStatus.SAVING or
     * PlaylistStatus.EXPANDING, returns <code>true</code>; otherwise, <code>false</code>.
     *
     * @param contextWrapper The ContextWrapper in which this method is being invoked.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING  ||  status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the current Playlist in effect.
     *
     * @return The Playlist most recently loaded or expanded. Can be <code>null</code>.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All broadcasts stay inside this process. Receivers must register through
        // LocalBroadcastManager.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader used for saving is left running, so a write already in progress is not
        // interrupted.
        if (status != PlaylistStatus.SAVING  &&  loader != null) {
            if (loader.isPending()  ||  loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status is.
        if (expander != null) {
            if (expander.isPending()  ||  expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // A null or unknown action matches no branch, and the intent is ignored.
            if ((SCOPE + "PlaylistManager.action.LOAD").equals(action)) {
                /*
                 * Load the Playlist defined in the specified playlist file and broadcast the
                 * result. The following extras are read from the intent.
                 *    FILENAME (String: name of file to load)
                 *    MAX_AGE_MILLISECS (long: maximum age of the loaded Playlist)
                 */
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME");
                // The default is 3,600,000 × 24 = 86,400,000 ms (one day). It fits in an int
                // before being widened to long.
                long maxAgeMillis =
                    intent.getLongExtra("com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        3600000 * 24 /*day*/);
                // A missing name is omitted from the ERROR broadcast, and an empty name is sent as
                // "".
                if (fileName == null  ||  "".equals(fileName)) {
                    /* No Playlist file name was provided. */
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                // A cancel wins even if loadPlaylist() already returned a Playlist and notified
                // AudioService. In that case currentPlaylist is not updated.
                if (cancelled
                     ||  (loader != null  &&  loader.isCancelled())
                     ||  (expander != null  &&  expander.isCancelled())) {
                    /*
                     * The load was cancelled. It may have been partway completed.
                     */
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                            SCOPE + "PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist changes only on a fresh, uncancelled load. It is set
                        // before sending, so receivers can read it through getCurrentPlaylist().
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(
                            "com.telvenex.cintarasul.PlaylistManager.extra.FILENAME", fileName);
                        broadcastIntent.putExtra(
                            "com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Either the Playlist file is not present, or it's not readable, or it's stale.
                    // In all these cases, there's nothing to play.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(
                        SCOPE + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // STATUS says why nothing loaded: NOT_FOUND, ERROR_LOADING or STALE. It is
                    // ERROR_LOADING when the loader reported failure without throwing.
                    broadcastIntent.putExtra(
                        "com.telvenex.cintarasul.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra(
                        "com.telvenex.cintarasul.PlaylistManager.extra.FILENAME", fileName);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            } else if ((SCOPE + "PlaylistManager.action.EXPAND").equals(action)) {
                /*
                 * Expand the current Playlist and broadcast the result.
                 * The following extras are read from the intent.
                 *    FILES_RES_ID (int: filename array resource ID)
                 *    TITLES_RES_ID (int: title array resource ID)
                 *    DESCRIPTIONS_RES_ID (int: description array resource ID)
                 *    TRACK_TYPES_RES_ID (int: track type array resource ID)
                 * If the following extra is present, and true, a successfully expanded Playlist
                 * is also saved to the file named by FILENAME.
                 *    SAVE_AFTER_EXPANDING (Boolean)
                 */
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND needs an earlier LOAD or setCurrentPlaylist(). Because intents are
                // queued, a LOAD sent first finishes first.
                Playlist playlist = currentPlaylist; // The Playlist most recently loaded or expanded.
                String playlistId = (playlist != null) ? playlist.id : null; // For broadcasts.
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Each resource ID defaults to 0, which is never a valid resource, so
                // getStringArray() would throw Resources.NotFoundException. All four extras are
                // therefore required.
                int filesResId =
                    intent.getIntExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId =
                    intent.getIntExtra("com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId =
                    intent.getIntExtra("com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId =
                    intent.getIntExtra("com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String fileName = intent.getStringExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME");
                // A missing FILENAME passes this test, and savePlaylist() then reports
                // ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(fileName) &&
                    intent.getBooleanExtra(
                        "com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                /* Build the expanded Playlist from the base Playlist and the track arrays
                 * given as resources. */
                Playlist expandedPlaylist = null;
                // Once a CANCEL has arrived, this instance refuses every later expansion.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Stored in the field before building, so a CANCEL arriving during build()
                        // can reach it.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            String[] filenames = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // The id and title go to the constructor. The remaining metadata is
                            // copied from the base Playlist.
                            expander.author = playlist.author;
                            expander.genre = playlist.genre;
                            expander.album = playlist.album;
                            expander.artwork = playlist.artwork;

                            expandedPlaylist = expander.expand(filenames, titles, descriptions, trackTypes).build();

                        }
                    }
                }
                // A cancel takes priority even over a Playlist that was completely built.
                if (expander != null  &&  expander.isCancelled()) {
                    /*
                     * The expansion was cancelled. It may have been partway completed.
                     */
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (expandedPlaylist != null) {
                    // EXPANDED is stored before the broadcast. If saving follows, the status then
                    // moves on to SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    // Pass the expanded Playlist to AudioService.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                            SCOPE + "PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded Playlist becomes the base, so another EXPAND starts from
                        // this result.
                        currentPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(
                            "com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID",
                            expandedPlaylist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                    // Runs after PLAYLIST_EXPANDED is sent, so receivers get that first and then
                    // PLAYLIST_SAVED or ERROR.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, fileName);
                    }
                } else { // cancelled, or expansion produced no Playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if ((SCOPE + "PlaylistManager.action.SAVE").equals(action)) {
                /*
                 * Save the current in-memory Playlist to the specified file.
                 */
                setStatus(PlaylistStatus.SAVING);
                // A null current Playlist makes savePlaylist() report ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String fileName = intent.getStringExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, fileName);
            } else if ((SCOPE + "PlaylistManager.action.CANCEL").equals(action)) {
                // Handled in onStartCommand().
            }
        }
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null  ||  fileName == null  ||  "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        // This is needed on the save-after-expand path, where the status was EXPANDED. onDestroy()
        // relies on SAVING to leave this loader alone.
        setStatus(PlaylistStatus.SAVING);
        // Replaces the loading loader in the shared field, so a later CANCEL affects this save
        // instead.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            // Only IOException is turned into ERROR_SAVING. Any other exception leaves the status
            // at SAVING.
            loader.save(this, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(fileName);
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        /* Bail out and destroy the service if the user has canceled via intent. */
        if (intent != null) {
            // Checked here because onHandleIntent() would only see CANCEL after the running
            // request finished.
            if ((SCOPE + "PlaylistManager.action.CANCEL").equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                /* PlaylistManager is being canceled, so this instance can stop. */
                stopSelf();
            }
        }
        // The super call still queues every intent, including CANCEL, for onHandleIntent(), which
        // ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The field serves this instance, and the preference serves the static status readers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Saves the given status under the given key in shared preferences.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs =
            getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes to disk before returning, so the status survives even if the
                // process ends right afterwards.
                editor.commit();
            }
        }
    }

    // Broadcasts
    /**
     * Broadcasts that the Playlist was saved to the file with the given name.
     */
    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(SCOPE + "PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME", fileName);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Sends a broadcast intent of type PlaylistManager.broadcast.ERROR that includes the
     * current status.
     *
     * @param fileName The name of the Playlist file that was not successfully loaded or saved.
     * Can be <code>null</code>.
     *
     * @param playlistId The identifier of the Playlist that was not successfully expanded.
     * Can be <code>null</code>.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(SCOPE + "PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the field, so setStatus() must run before this call. Every caller does that.
        intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.STATUS", status.name());
        // Null values are left out of the intent rather than stored as null extras.
        if (fileName != null) {
            intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }
}

/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome through in-process local broadcasts. A LOAD reads a playlist file,
 * rejects it when it is older than a maximum age, hands it to AudioService and keeps it in a
 * static field. An EXPAND builds a new playlist from that stored one plus four string-array
 * resources, and can chain a save. A SAVE writes the stored playlist to a file. Each step records
 * a PlaylistStatus in a field and in private SharedPreferences, and a CANCEL intent is handled on
 * the main thread in onStartCommand while the worker may still be busy.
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

public class Audioplayer_1588496250_5415e82be2_PlaylistManager extends IntentService {
    private final static String EXTRA_PREFIX = "com.telvenex.cintarasul.PlaylistManager.";

    private final static String PREFIX = "com.telvenex.cintarasul.Audioplayer_1588496250_5415e82be2.PlaylistManager.";

    private LocalBroadcastManager localBroadcastManager;

    private final static String ACTION_LOAD = PREFIX + "action.LOAD";

    private final static String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private final static String ACTION_CANCEL = PREFIX + "action.CANCEL";
    private final static String ACTION_SAVE = PREFIX + "action.SAVE";

    private final static String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    private final static String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private final static String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private final static String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * Extra keys are built from EXTRA_PREFIX, not PREFIX. Senders and receivers must use these constants
     * rather than compose keys from the action prefix.
     */
    private final static String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private final static String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    private final static String SHARED_PREFS_NAME = "com.telvenex.cintarasul.Audioplayer_1588496250_5415e82be2.PlaylistManager";
    private final static String KEY_STATUS = "STATUS";

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
     * cancel them on the main thread. The loader field holds whichever loader was created last,
     * for a load or for a save.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * In-memory copy of the last status set, used for the status extra in broadcasts; static
     * readers see only the copy persisted in SharedPreferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Shared by all three actions: a successful LOAD or EXPAND replaces it, EXPAND needs it to be
     * non-null, and SAVE writes it out.
     */
    private static Playlist currentPlaylist;

    /**
     * Every action and broadcast name in this class starts with this prefix, so receivers can
     * match on it.
     */
    public static String getActionPrefix() {
        return PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the status from SharedPreferences, so any component can check progress without
     * reaching the service instance; with no stored value it returns UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        if (sharedPreferences!=null) {
            if (sharedPreferences.contains(KEY_STATUS)) {
                String statusString = sharedPreferences.getString(KEY_STATUS, status.name());
                // valueOf throws IllegalArgumentException if the stored text is not the name of a
                // PlaylistStatus constant.
                status = PlaylistStatus.valueOf(statusString);
            }
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper)==PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status==PlaylistStatus.LOADING || status==PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status==PlaylistStatus.SAVING || status==PlaylistStatus.EXPANDING;
    }

    /**
     * Set by a CANCEL in onStartCommand; the worker checks it after a load and before an expansion
     * starts.
     */
    private volatile boolean cancelled;

    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences!=null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor!=null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the stored status is updated before the next
                // step or broadcast and readStatus callers see the states in order.
                editor.commit();
            }
        }
    }

    public Audioplayer_1588496250_5415e82be2_PlaylistManager() {
        // The name passed here becomes the name of the IntentService worker thread.
        super(Audioplayer_1588496250_5415e82be2_PlaylistManager.class.getSimpleName());
    }

    /**
     * Keeps the field and the persisted value in step; every status change in this class goes
     * through here.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(KEY_STATUS, status);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status tells receivers which failure this was, for example CANCELLED_LOADING
        // versus ERROR_LOADING.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename!=null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId!=null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588496250_5415e82be2_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the age check in loadPlaylist, because the check runs only when
        // the limit is greater than 0.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null when the read is cancelled or the file is invalid, too old, missing or
     * unreadable. The cancelled case leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader!=null) {
            try {
                // The time is taken before the read, so a slow read does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;

                    boolean tooOld = false;

                    if (maxAgeMillisecs>0) {
                        // Example: now 10,000, stored timestamp 4,000, limit 5,000 gives an age of
                        // 6,000, which is STALE. A timestamp later than now gives a negative age
                        // and is also treated as stale.
                        if (age<0 || age > maxAgeMillisecs) {
                            tooOld = true;
                            setStatus(PlaylistStatus.STALE);
                        }
                    }

                    if (!tooOld) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService gets the loaded playlist before the LOADED broadcast is
                        // sent from onHandleIntent.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                // Checked apart from the success branch so that a read that reports failure
                // without throwing still ends as ERROR_LOADING.
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because FileNotFoundException is a subclass of it; a
                // missing file is reported as NOT_FOUND rather than as a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = false;
        // A null playlist, or a null or empty filename, skips the write and goes straight to
        // ERROR_SAVING plus an error broadcast.
        if (playlist==null || filename==null || "".equals(filename)) {
            error = true;
        } else {
            setStatus(PlaylistStatus.SAVING);

            // The save goes through the shared loader field, so a CANCEL arriving during a save
            // marks this loader as cancelled.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader!=null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress, the loader is left alone so the write is not marked
        // cancelled when the service is destroyed.
        if (status!=PlaylistStatus.SAVING) {
            if (loader!=null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if (expander!=null) {
            if (expander.isPending() || expander.isRunning()) {
                // The expander is cancelled through its own method, while the loader has its state
                // field set directly.
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent!=null) {
            final String action = intent.getAction();

            boolean error = false;

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so an empty request still
                // passes through LOADING before ending as ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without this extra the limit is one day; intents from createLoadIntent carry 0
                // and skip the age check.
                long maxAgeMillisecs = intent
                        .getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                if (filename==null || "".equals(filename)) {
                    error = true;
                } else {

                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // A CANCEL that arrived during the read wins over any result loadPlaylist
                    // returned; it is reported as CANCELLED_LOADING with an error broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if ( (loader==null || !loader.isCancelled()) && (expander==null || !expander.isCancelled()) ) {
                        if (playlist!=null) {
                            if (playlist!=null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced only on a successful load, so a
                                // failed or stale load keeps the previous playlist for EXPAND and
                                // SAVE.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                localBroadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Carries the status left by loadPlaylist (STALE,
                            // NOT_FOUND or ERROR_LOADING) so receivers can tell why nothing
                            // loaded.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }

                if (error) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;

                // The local copy keeps the whole expansion working on one playlist even if
                // setCurrentPlaylist is called from another thread meanwhile.
                Playlist currentPlaylist = Audioplayer_1588496250_5415e82be2_PlaylistManager.currentPlaylist;

                // Captured up front so that error broadcasts can name the source playlist even
                // when no expanded playlist is produced.
                String playlistId = currentPlaylist==null ? null : currentPlaylist.id;

                if (currentPlaylist==null) {
                    error = true;
                } else {

                    // Each id defaults to 0 when the extra is missing. 0 is not a valid resource
                    // id, and getStringArray throws Resources.NotFoundException for it, so callers
                    // must supply all four ids.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Example: an empty filename with the save flag set gives false. A missing
                    // filename gives null, which does not equal "", so the save still runs and
                    // savePlaylist reports ERROR_SAVING.
                    boolean save = (!("".equals(filename)) && intent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // Returning here skips the shared error block, so a cancel before expansion
                    // sends only the CANCELLED_EXPANDING broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist!=null) {
                        Resources resources = getResources();
                        if (resources!=null) {
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id,
                                    currentPlaylist.name);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descs = resources.getStringArray(descsResId);
                                String[] types = resources.getStringArray(typesResId);

                                expander.artist = currentPlaylist.artist;
                                expander.artwork = currentPlaylist.artwork;
                                expander.album = currentPlaylist.album;
                                expander.genre = currentPlaylist.genre;

                                // The expander is given the four resource arrays plus the artist,
                                // artwork, album and genre copied above, and build yields the new
                                // playlist.
                                playlist = this.expander.expand(files, titles, descs, types).build();
                            }
                        }
                    }

                    // A cancelled expansion is reported as cancelled even if a playlist was built,
                    // and it is neither stored nor saved.
                    if (expander!=null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist!=null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist. The
                        // static field is replaced with it just after.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist!=null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1588496250_5415e82be2_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // The save runs only after the EXPANDED broadcast, so receivers get the
                        // expanded playlist before any SAVED or save error broadcast.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when the expansion produced no playlist, for example when
                        // getResources returned null; it ends as ERROR_EXPANDING.
                        error = true;
                    }
                }

                if (error) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored even when savePlaylist then rejects its inputs, so for a bad
                // request the status goes from SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audioplayer_1588496250_5415e82be2_PlaylistManager.currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent!=null) {
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // takes effect while onHandleIntent is still busy with an earlier request.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader!=null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander!=null) {
                    expander.cancel();
                }

                // stopSelf ends the service once control returns, which leads to onDestroy
                // cancelling any pending or running work.
                stopSelf();
            }
        }

        // The cancel intent is still handed to the superclass, which queues it; onHandleIntent
        // does nothing for ACTION_CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}

/*
 * Runs playlist work on the IntentService worker thread: it loads a playlist file, expands the
 * current playlist from string-array resources, or saves it, and reports each outcome through
 * local broadcasts. Each step records a PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so static helpers such as readStatus and isLoadingOrExpanding can query
 * progress from any ContextWrapper without a service instance. A loaded or expanded playlist goes
 * into the static currentPlaylist, which expand and save read, so those actions need an earlier
 * load or setCurrentPlaylist. Cancellation arrives through onStartCommand on the main thread and
 * sets flags that onHandleIntent checks once the work returns.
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

/**
 * An {@link android.app.IntentService} subclass that loads, expands and saves
 * playlists on a separate handler thread.
 */
public class Audioplayer_1588496254_e99b304ff2_PlaylistManager extends IntentService {
    /**
     * Actions queued for onHandleIntent; ACTION_CANCEL is acted on in onStartCommand instead, so
     * it takes effect without waiting behind queued intents.
     */
    static final String ACTION_LOAD = "com.telvenex.cintarasul.Audioplayer_1588496254_e99b304ff2.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.telvenex.cintarasul.Audioplayer_1588496254_e99b304ff2.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.telvenex.cintarasul.Audioplayer_1588496254_e99b304ff2.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.telvenex.cintarasul.Audioplayer_1588496254_e99b304ff2.PlaylistManager.action.CANCEL";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get them.
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.telvenex.cintarasul.Audioplayer_1588496254_e99b304ff2.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.telvenex.cintarasul.Audioplayer_1588496254_e99b304ff2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.telvenex.cintarasul.Audioplayer_1588496254_e99b304ff2.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.telvenex.cintarasul.Audioplayer_1588496254_e99b304ff2.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = "com.telvenex.cintarasul.Audioplayer_1588496254_e99b304ff2.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix than the actions and broadcasts, so getActionPrefix does not
     * cover them.
     */
    static final String EXTRA_FILENAME = "com.telvenex.cintarasul.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_STATUS = "com.telvenex.cintarasul.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Private preferences file holding the status as its enum name under the STATUS key.
     */
    private static final String PREFS_NAME = "com.telvenex.cintarasul.Audioplayer_1588496254_e99b304ff2.PlaylistManager";
    private static final String STATUS = "STATUS";
    /**
     * A max age at or below this value skips the staleness check in loadPlaylist.
     */
    private static final int DONT_CHECK_AGE = 0;

    /**
     * Static, so it outlives any one service instance and is read by expand and save as well as by
     * callers through getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * These fields are volatile because onStartCommand and onDestroy write them on the main thread
     * while onHandleIntent reads them on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1588496254_e99b304ff2_PlaylistManager() {
	// The name is given to the IntentService worker thread.
	super("Audioplayer_1588496254_e99b304ff2_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the given playlist file
     * without checking its age.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(final Context c, final String filename) {
	final Intent i = new Intent(ACTION_LOAD, null, c,
		Audioplayer_1588496254_e99b304ff2_PlaylistManager.class);
	i.putExtra(EXTRA_FILENAME, filename);
	// Cast to long so the extra is stored as a long; getLongExtra returns its default, one day,
	// for an extra stored as an int.
	i.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) DONT_CHECK_AGE);
	return i;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is not found or hits an I/O error.
     * A cancelled load sets no status, so it stays LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
	Playlist playlist = null;
	loader = new Playlist.PlaylistLoader();
	if (loader != null) {
	    try {
		final long startTime = System.currentTimeMillis();
		loader.load(this, filename);
		if (loader.isCancelled() || loader.hasFailed()) {
		    if (loader.hasFailed()) {
			setStatus(PlaylistStatus.ERROR_LOADING);
		    }
		    // do nothing - cancelled
		} else {
		    // Age is measured from the file's timestamp to the start of this load; with maxAge one
		    // day (86400000) and a timestamp two hours earlier, age is 7200000 and the playlist is
		    // FRESH, while a timestamp after startTime gives a negative age and counts as STALE.
		    final long age = startTime - loader.timestamp;
		    if (maxAge <= DONT_CHECK_AGE || (age >= 0 && age <= maxAge)) {
			playlist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService hears of the playlist before onHandleIntent sends its loaded broadcast.
			AudioService.onPlaylistLoaded(playlist);
		    } else {
			setStatus(PlaylistStatus.STALE);
		    }
		}
	    } catch (final FileNotFoundException e) {
		setStatus(PlaylistStatus.NOT_FOUND);
	    } catch (final IOException e) {
		e.printStackTrace();
		setStatus(PlaylistStatus.ERROR_LOADING);
	    }
	}
	return playlist;
    }

    /**
     * Returns UNKNOWN when the key is absent; valueOf throws on a string naming no constant, and
     * storeStatus writes only name() values.
     */
    static PlaylistStatus readStatus(final ContextWrapper c) {
	PlaylistStatus status = PlaylistStatus.UNKNOWN;
	final SharedPreferences prefs = c.getSharedPreferences(
		PREFS_NAME,
		Context.MODE_PRIVATE);
	if (prefs != null) {
	    if (prefs.contains(STATUS)) {
		status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN
			.name()));
	    }
	}
	return status;
    }

    /**
     * Shared by the action and broadcast constants, which append "action." or "broadcast." to it.
     */
    public static String getActionPrefix() {
	return "com.telvenex.cintarasul.Audioplayer_1588496254_e99b304ff2.PlaylistManager.";
    }

    static void setCurrentPlaylist(final Playlist p) {
	Audioplayer_1588496254_e99b304ff2_PlaylistManager.currentPlaylist = p;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast
     * without touching storage; otherwise the SAVING status stops onDestroy from cancelling the
     * new loader.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
	if (playlist == null || filename == null || "".equals(filename)) {
	    setStatus(PlaylistStatus.ERROR_SAVING);
	    broadcastError(filename, null);
	} else {
	    setStatus(PlaylistStatus.SAVING);
	    loader = new Playlist.PlaylistLoader(playlist);
	    if (loader != null) {
		try {
		    loader.save(this, filename);
		    setStatus(PlaylistStatus.SAVED);
		    broadcastPlaylistSaved(filename);
		} catch (final IOException e) {
		    e.printStackTrace();
		    setStatus(PlaylistStatus.ERROR_SAVING);
		    broadcastError(filename, null);
		}
	    }
	}
    }

    /**
     * The field feeds broadcastError's EXTRA_STATUS and the stored copy feeds the static queries,
     * so both change together.
     */
    private void setStatus(final PlaylistStatus newStatus) {
	status = newStatus;
	storeStatus(STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(final String filename) {
	final Intent i = new Intent();
	i.setAction(Audioplayer_1588496254_e99b304ff2_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
	i.addCategory(Intent.CATEGORY_DEFAULT);
	i.putExtra(EXTRA_FILENAME, filename);
	broadcastManager.sendBroadcast(i);
    }

    private void storeStatus(final String key, final PlaylistStatus status) {
	final SharedPreferences prefs = getSharedPreferences(
		PREFS_NAME,
		Context.MODE_PRIVATE);
	if (prefs != null) {
	    final SharedPreferences.Editor edit = prefs.edit();
	    if (edit != null) {
		edit.putString(key, status.name());
		// commit writes before returning, which on the worker thread does not block the UI.
		edit.commit();
	    }
	}
    }

    /**
     * EXTRA_STATUS comes from the current field, so each caller sets the failure status first.
     */
    private void broadcastError(final String filename, final String playlistId) {
	final Intent i = new Intent();
	i.setAction(Audioplayer_1588496254_e99b304ff2_PlaylistManager.BROADCAST_ERROR);
	i.addCategory(Intent.CATEGORY_DEFAULT);
	i.putExtra(EXTRA_STATUS, status.name());
	if (filename != null) {
	    i.putExtra(EXTRA_FILENAME, filename);
	}
	if (playlistId != null) {
	    i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	}
	broadcastManager.sendBroadcast(i);
    }

    /**
     * @return the currentPlaylist
     */
    static Playlist getCurrentPlaylist() {
	return currentPlaylist;
    }

    /**
     * These checks read the stored status, so they work from activities while the service runs or
     * after it has stopped.
     */
    static boolean isExpanding(final ContextWrapper c) {
	return readStatus(c) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper c) {
	boolean busy = false;
	final PlaylistStatus status = readStatus(c);
	if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
	    busy = true;
	}
	return busy;
    }

    static boolean isSavingOrExpanding(final ContextWrapper c) {
	boolean busy = false;
	final PlaylistStatus status = readStatus(c);
	if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
	    busy = true;
	}
	return busy;
    }

    @Override
    public void onCreate() {
	super.onCreate();
	// The broadcast helpers need this manager; onCreate runs before any intent is handled.
	broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
	// can't stop saving
	if (status != PlaylistStatus.SAVING) {
	    // The state is set directly to CANCELLED; the expander below is cancelled even while
	    // saving.
	    if (loader != null) {
		if (loader.isRunning() || loader.isPending()) {
		    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
	    }
	}
	if (expander != null) {
	    if (expander.isRunning() || expander.isPending()) {
		expander.cancel();
	    }
	}
	super.onDestroy();
    }

    /**
     * @see IntentService#onHandleIntent(Intent)
     */
    @SuppressWarnings("boxing")
    @Override
    protected void onHandleIntent(final Intent intent) {
	String action;
	if (intent != null) {
	    action = intent.getAction();
	    if (ACTION_LOAD.equals(action)) {
		// Stored first so isLoadingOrExpanding reports busy for the whole read.
		setStatus(PlaylistStatus.LOADING);
		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		// Defaults to one day when the extra is absent; createLoadIntent passes 0 to disable the
		// check.
		final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
			DateUtils.DAY_IN_MILLIS);
		if (filename == null || "".equals(filename)) {
		    setStatus(PlaylistStatus.ERROR_LOADING);
		    broadcastError(filename, null);
		} else {
		    final Playlist playlist = loadPlaylist(filename, maxAge);
		    // Checked after the load because onStartCommand can set these flags while it runs; a
		    // cancelled expander left from an earlier expand also turns this load into
		    // CANCELLED_LOADING with an error broadcast.
		    if (cancelled
			    || (loader != null && loader.isCancelled())
			    || (expander != null && expander
				    .isCancelled())) {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
		    } else {
			if (playlist != null) {
			    if (playlist != null) {
				final Intent i = new Intent();
				i.setAction(Audioplayer_1588496254_e99b304ff2_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// Set before sending so receivers that call getCurrentPlaylist see the new
				// playlist.
				Audioplayer_1588496254_e99b304ff2_PlaylistManager.currentPlaylist = playlist;
				i.putExtra(EXTRA_FILENAME, filename);
				i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				broadcastManager.sendBroadcast(i);
			    }
			} else {
			    final Intent i = new Intent();
			    i.setAction(Audioplayer_1588496254_e99b304ff2_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
			    i.addCategory(Intent.CATEGORY_DEFAULT);
			    // The status tells receivers why no playlist came back: STALE, NOT_FOUND,
			    // ERROR_LOADING, or LOADING after a cancelled load.
			    i.putExtra(EXTRA_STATUS, status.name());
			    i.putExtra(EXTRA_FILENAME, filename);
			    broadcastManager.sendBroadcast(i);
			}
		    }
		}
	    } else if (ACTION_EXPAND.equals(action)) {
		setStatus(PlaylistStatus.EXPANDING);
		// Expansion starts from the current playlist; with none loaded or set, the result is
		// ERROR_EXPANDING.
		final Playlist playlist = currentPlaylist;
		if (playlist == null) {
		    setStatus(PlaylistStatus.ERROR_EXPANDING);
		    broadcastError(null, null);
		} else {
		    final String playlistId = playlist.id;
		    Playlist newPlaylist = null;
		    // All four resource ids are needed: the default 0 names no resource, and
		    // getStringArray throws Resources.NotFoundException for it.
		    final int resIdFiles = intent.getIntExtra(
			    EXTRA_FILES_RES_ID, 0);
		    final int resIdTitles = intent.getIntExtra(
			    EXTRA_TITLES_RES_ID, 0);
		    final int resIdDescriptions = intent.getIntExtra(
			    EXTRA_DESCRIPTIONS_RES_ID, 0);
		    final int resIdTrackTypes = intent
			    .getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    final String filename = intent.getStringExtra(EXTRA_FILENAME);
		    // Saves only when the flag is set and the filename is not empty; a null filename
		    // passes this test and savePlaylist then reports ERROR_SAVING.
		    final boolean save = !"".equals(filename)
			    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		    // A cancel that arrived before expansion starts ends the intent here without building
		    // anything.
		    if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlist.id);
			return;
		    } else {
			if (playlist != null) {
			    final Resources resources = this.getResources();
			    if (resources != null) {
				expander = new Playlist.PlaylistExpander(
					playlist.id,
					playlist.name);
				if (expander != null) {
				    final String[] filesArray = resources
					    .getStringArray(resIdFiles);
				    final String[] titleArray = resources
					    .getStringArray(resIdTitles);
				    final String[] descriptionArray = resources
					    .getStringArray(resIdDescriptions);
				    final String[] trackTypeArray = resources
					    .getStringArray(resIdTrackTypes);
				    // Id and name go through the constructor; the remaining header fields are
				    // copied so the built playlist keeps them.
				    expander.title = playlist.title;
				    expander.description = playlist.description;
				    expander.subtitle = playlist.subtitle;
				    expander.imageName = playlist.imageName;
				    newPlaylist = expander.expand(
					    filesArray,
					    titleArray,
					    descriptionArray,
					    trackTypeArray).build();
				}
			    }
			}
		    }
		    // A cancel during expand wins over any playlist it returned.
		    if (expander != null && expander.isCancelled()) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlistId);
		    } else {
			if (newPlaylist != null) {
			    setStatus(PlaylistStatus.EXPANDED);
			    // Receives the expanded playlist. currentPlaylist is replaced with
			    // it just below.
			    AudioService.onPlaylistExpanded(newPlaylist);
			    if (newPlaylist != null) {
				final Intent i = new Intent();
				i.setAction(Audioplayer_1588496254_e99b304ff2_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// Replaced before the save below, so the saved playlist and currentPlaylist match.
				currentPlaylist = newPlaylist;
				i.putExtra(EXTRA_PLAYLIST_ID,
					newPlaylist.id);
				broadcastManager.sendBroadcast(i);
			    }
			    // Saving runs after the expanded broadcast, and its SAVING then SAVED or
			    // ERROR_SAVING status overwrites EXPANDED.
			    if (save) {
				savePlaylist(newPlaylist, filename);
			    }
			} else {
			    setStatus(PlaylistStatus.ERROR_EXPANDING);
			    broadcastError(null, playlistId);
			}
		    }
		}
	    } else if (ACTION_SAVE.equals(action)) {
		// savePlaylist reads the static currentPlaylist, so this saves whatever the last load,
		// expand or setCurrentPlaylist left there.
		setStatus(PlaylistStatus.SAVING);
		savePlaylist(currentPlaylist,
			intent.getStringExtra(EXTRA_FILENAME));
	    } else if (ACTION_CANCEL.equals(action)) {
		// handled in onStartCommand
	    }
	}
    }

    /**
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags,
	    final int startId) {
	// Runs on the main thread for each start request before it is queued, so a cancel reaches a
	// load or expand already in progress.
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
		// stopSelf stops the service, and its onDestroy cancels any loader or expander still
		// running or pending.
		stopSelf();
	    }
	}
	// The intent is still queued; onHandleIntent does nothing for ACTION_CANCEL.
	return super.onStartCommand(intent, flags, startId);
    }
}

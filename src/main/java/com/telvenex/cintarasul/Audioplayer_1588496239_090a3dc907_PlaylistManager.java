/*
 * Loads a saved playlist file, expands the current playlist from string-array resources, or saves
 * it, depending on the intent action. Each branch records progress with setStatus, which updates
 * the volatile field and a PlaylistStatus name in preferences, and ends with one local broadcast
 * whose extras carry that status, a filename or a playlist id. The current playlist is a static
 * field that only a successful load, a successful expansion or setLoadedPlaylist changes.
 * ACTION_CANCEL takes effect in onStartCommand on the main thread by flagging the live loader or
 * expander, and onHandleIntent rechecks those flags after each long step.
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
 * Runs load, expand and save requests one at a time on the IntentService worker thread. Each
 * step's status is stored in shared preferences so other components can read it with readStatus,
 * and each result is sent as a local broadcast.
 */
public class Audioplayer_1588496239_090a3dc907_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives a single service instance. It is replaced only after a successful
	 * load or expansion.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the loader of the current load or save so that a cancel and onDestroy can reach it.
	 * Each loadPlaylist or savePlaylist call replaces it, and it is never cleared.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by ACTION_CANCEL and never reset in this class. Once it is set on an instance, later
	 * load and expand intents handled by that instance end as cancelled, while saves do not check
	 * it.
	 */
	private volatile boolean cancelled;
	/**
	 * Assigned in onCreate. Every broadcast helper dereferences it, so they must run after
	 * onCreate.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * readStatus and storeStatus must use the same file name for other components to see updates.
	 */
	static final String PREFS = "com.telvenex.cintarasul.Audioplayer_1588496239_090a3dc907.PlaylistManager";
	static final String STATUS = "STATUS";

	static final String ACTION_LOAD = "com.telvenex.cintarasul.Audioplayer_1588496239_090a3dc907.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.telvenex.cintarasul.Audioplayer_1588496239_090a3dc907.PlaylistManager.action.EXPAND";
	static final String ACTION_CANCEL = "com.telvenex.cintarasul.Audioplayer_1588496239_090a3dc907.PlaylistManager.action.CANCEL";
	static final String ACTION_SAVE = "com.telvenex.cintarasul.Audioplayer_1588496239_090a3dc907.PlaylistManager.action.SAVE";
	static final String EXTRA_FILENAME = "com.telvenex.cintarasul.PlaylistManager.extra.FILENAME";
	static final String EXTRA_FILES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = "com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_STATUS = "com.telvenex.cintarasul.PlaylistManager.extra.STATUS";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String BROADCAST_PLAYLIST_LOADED = "com.telvenex.cintarasul.Audioplayer_1588496239_090a3dc907.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.telvenex.cintarasul.Audioplayer_1588496239_090a3dc907.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.telvenex.cintarasul.Audioplayer_1588496239_090a3dc907.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.telvenex.cintarasul.Audioplayer_1588496239_090a3dc907.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.telvenex.cintarasul.Audioplayer_1588496239_090a3dc907.PlaylistManager.broadcast.ERROR";

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audioplayer_1588496239_090a3dc907_PlaylistManager() {
		super("Audioplayer_1588496239_090a3dc907_PlaylistManager");
	}

	/**
	 * The returned intent starts this service with ACTION_LOAD, so the load runs on the worker
	 * thread.
	 */
	static Intent newLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588496239_090a3dc907_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist, so any saved file is accepted.
		// Without this extra the default is one day (86400000 ms).
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static String getNamePrefix() {
		return "com.telvenex.cintarasul.Audioplayer_1588496239_090a3dc907.PlaylistManager.";
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Reads the saved status rather than the field, so it works without a reference to a running
	 * service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN if no status was ever stored. Stored values come only from setStatus, so
	 * they are always enum constant names.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		SharedPreferences prefs;
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		prefs = cw.getSharedPreferences(PREFS, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			// The default is never used, because contains was checked first. valueOf would throw
			// for a name that is not a PlaylistStatus constant.
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is the one doing the write, so it is not marked cancelled here.
		if (status != PlaylistStatus.SAVING) {
			// Only a pending or running loader is flagged; a finished one is left as it is.
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// The expander is cancelled whatever the status, including during a save that follows an
		// expansion.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Cancel is handled here because the worker processes intents in order, so
			// onHandleIntent would reach the cancel only after the current request finished.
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
		// The cancel intent is still passed to IntentService and queued, and its branch in
		// onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					Playlist p = loadPlaylist(filename, maxAge);
					// Checked after the read because a cancel can arrive from the main thread
					// while the file is being read.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (p != null) {
							broadcastPlaylistLoaded(p, filename);
						} else {
							// The status set in loadPlaylist (NOT_FOUND, STALE, ERROR_LOADING)
							// travels with this broadcast.
							broadcastPlaylistNotLoaded(filename);
						}
						return;
					}
					// A cancel discards even a playlist that was read successfully: loadedPlaylist
					// keeps its old value and no LOADED broadcast is sent.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// Reached on an empty or null filename, or on cancel, with the status set just
				// above.
				broadcastError(filename, null);
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Reads the static field once, so the whole expansion works on one playlist even
				// if setLoadedPlaylist runs meanwhile.
				final Playlist p = loadedPlaylist;
				String playlistId = null;
				Playlist expanded = null;
				Resources res = null;
				boolean saveAfterExpanding = false;
				int filesResId, titlesResId, descrResId, typesResId;
				String filename = null;
				if (p != null) {
					playlistId = p.id;
					// Callers must supply all four resource ids, because the default of 0 is not a
					// valid resource id for getStringArray.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check; savePlaylist then reports ERROR_SAVING.
					if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
						saveAfterExpanding = true;
					}
					// Checked before the resources are read, so a cancel that arrived earlier
					// skips the expansion entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.id);
						return;
					} else if (p != null) {
						res = getResources();
						if (res != null) {
							// Kept in a field so a cancel or onDestroy can stop the expansion
							// while addTracks runs.
							expander = new Playlist.PlaylistExpander(p.id, p.title);
							if (expander != null) {
								String files[] = res.getStringArray(filesResId);
								String titles[] = res.getStringArray(titlesResId);
								String descriptions[] = res.getStringArray(descrResId);
								String types[] = res.getStringArray(typesResId);
								// These metadata fields are copied from the source playlist so the
								// expanded playlist keeps them.
								expander.description = p.description;
								expander.imageUrl = p.imageUrl;
								expander.author = p.author;
								expander.link = p.link;
								expanded = expander.expand(files, titles, descriptions, types).build();
							}
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Checked after building because a cancel may land during addTracks.
				if ((expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					// A null result from build is reported as ERROR_EXPANDING with the source
					// playlist's id.
					if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told first, before the broadcast and therefore before
						// loadedPlaylist is replaced.
						AudioService.onPlaylistExpanded(expanded);
						// This replaces loadedPlaylist with the expanded playlist before any save.
						broadcastPlaylistExpanded(expanded);
						if (saveAfterExpanding) {
							// The status sequence here is EXPANDED, then SAVING, then SAVED or
							// ERROR_SAVING, so receivers see an EXPANDED broadcast followed by
							// SAVED or ERROR.
							savePlaylist(expanded, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// The status becomes SAVING even when savePlaylist then fails at once on a null
				// playlist or filename.
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever is loaded now; a null playlist gives ERROR_SAVING.
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * Null playlist, null or empty filename, or an IOException all end in ERROR_SAVING plus
	 * BROADCAST_ERROR.
	 */
	private void savePlaylist(Playlist p, String filename) {
		boolean err = (p == null || filename == null || "".equals(filename));
		if (!err) {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the field so that onDestroy sees it. onDestroy does not flag it while the
			// status is SAVING.
			loader = new Playlist.PlaylistLoader(p);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				// The exception is only logged, and the shared failure path below sets the status.
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sends the current status field, so callers must set the status first.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the field, not the saved preference. Both hold the same value because setStatus
		// writes both.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Returns null when the file is missing, stale, failed or cancelled, with the status showing
	 * which. A maxAge of 0 or less skips the age check.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist p = null;
		// A new loader is created on each call and stored in the field before load, so a cancel
		// from the main thread can flag it during the read.
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		try {
			// now is taken before loading.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			// A cancelled load returns null without changing the status. onHandleIntent then sees
			// the flagged loader and sets CANCELLED_LOADING.
			if (loader.isCancelled() || loader.hasFailed()) {
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return null;
			}
			// Example: with maxAge 86400000 and a file stamped 25 h earlier, diff is 90000000 >
			// maxAge, so the result is STALE. A file stamped in the future gives diff < 0 and is
			// also STALE.
			long diff = now - loader.timestamp;
			if (maxAge > 0) {
				if (diff < 0 || diff > maxAge) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
			}
			// Reached only when the age check passed or was turned off by a maxAge of 0 or less.
			p = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService hears about the playlist here, before onHandleIntent's cancel check and
			// before loadedPlaylist is set.
			AudioService.onPlaylistLoaded(p);
			return p;
		} catch (FileNotFoundException e) {
			// This catch must come before the IOException one, because FileNotFoundException is a
			// subclass of it and Java rejects a catch that can never be reached.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		// p is still null on both exception paths, so failures return null with the status already
		// set.
		return p;
	}

	/**
	 * The field feeds the broadcasts. commit is synchronous, so readStatus elsewhere sees the new
	 * value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(STATUS, status);
	}

	private void storeStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stores the constant's name, which readStatus turns back into the enum with
				// valueOf.
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status loadPlaylist left, which is one of NOT_FOUND, STALE or ERROR_LOADING.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistExpanded(Playlist expanded) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending so receivers calling getLoadedPlaylist get the expanded playlist.
		loadedPlaylist = expanded;
		// Only the id is sent. Receivers get the playlist itself through getLoadedPlaylist.
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistLoaded(Playlist p, String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending so receivers calling getLoadedPlaylist get this playlist.
		setLoadedPlaylist(p);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		// p must be non-null. onHandleIntent calls this only after checking that.
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
}

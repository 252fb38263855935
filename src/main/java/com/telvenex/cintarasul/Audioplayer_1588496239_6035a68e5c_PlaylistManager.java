/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. onHandleIntent picks the request by its
 * action. A load reads a file with PlaylistLoader and rejects it if it is too old. An expand
 * builds a new playlist from resource string arrays with PlaylistExpander, using the metadata of
 * the static current playlist. A save writes the current playlist to a file. Each step records a
 * PlaylistStatus both in a field and in private shared preferences, so other components can follow
 * progress through the static readStatus helpers. Cancel requests are acted on in onStartCommand
 * on the main thread, before the request joins the worker queue.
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

import com.telvenex.cintarasul.Playlist.PlaylistExpander;
import com.telvenex.cintarasul.Playlist.PlaylistLoader;
import com.telvenex.cintarasul.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588496239_6035a68e5c_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast names start with this prefix, which getActionPrefix exposes; extra keys
	 * use EXTRA_PREFIX, so the two sets of names have different prefixes.
	 */
	private static String ACTION_PREFIX = "com.telvenex.cintarasul.Audioplayer_1588496239_6035a68e5c.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.telvenex.cintarasul.PlaylistManager.";
	/**
	 * Name of the private shared-preferences file that holds the persisted status under
	 * PREF_STATUS.
	 */
	private static final String PREFS_NAME = "com.telvenex.cintarasul.Audioplayer_1588496239_6035a68e5c.PlaylistManager";

	// Supported actions
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// Broadcast actions
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	// Extras
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	// Saved/broadcast values
	public static final String PREF_STATUS = "STATUS";

	/**
	 * Static so that it outlives a single service instance, since an IntentService stops itself
	 * once its queue is empty; a load or an expand sets it, and expand and save read it as their
	 * input.
	 */
	private static Playlist currentPlaylist;

	/**
	 * These three are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read or change them on the main thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * In-memory copy of the latest status, which the broadcasts report; setStatus keeps the
	 * persisted copy in step with it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1588496239_6035a68e5c_PlaylistManager() {
		super("Audioplayer_1588496239_6035a68e5c_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check, because loadPlaylist compares ages only when
	 * the limit is above 0; a load intent without this extra gets a one-day limit instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {

		Intent intent =
			new Intent(ACTION_LOAD, null, context, Audioplayer_1588496239_6035a68e5c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null if the loader is cancelled or failed, or if the file is stale, missing or
	 * unreadable. All but the first record a status here; the first leaves whatever the
	 * caller set.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

		Playlist pl = null;

		loader = new PlaylistLoader();

		if (loader == null) return pl;

		try {
			// Age is measured from when the request started, so time spent loading does not count
			// toward it.
			long startLoadReqTimeMillisecs = System.currentTimeMillis();

			loader.load(this, filename);

			// If the loader was cancelled or failed, don't proceed.
			if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
			if (loader.isCancelled() || loader.hasFailed()) return pl;

			// Check the age of the playlist to see whether it is stale.
			long ageMillisecs = startLoadReqTimeMillisecs - loader.timestamp;
			if (maxAgeMillisecs > 0) {
				if (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs) {
					setStatus(PlaylistStatus.STALE);
					return pl;
				}
			}

			// FRESH is set only after getPlaylist returns, and AudioService is told before
			// onHandleIntent sends its loaded broadcast.
			pl = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(pl);
		} catch (FileNotFoundException fnf) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException io) {
			io.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return pl;
	}

	/**
	 * Always carries the current status name, so each caller sets the status first; filename and
	 * playlist ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		// Send broadcast to tell that the playlist has been saved.
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Returns UNKNOWN when nothing has been stored; stored values come from persistStatus as enum
	 * names, which valueOf maps back to constants.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

		PlaylistStatus status =
			PlaylistStatus.UNKNOWN;

		SharedPreferences prefs =
			contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * commit writes synchronously, so the new status is stored before the worker goes on to its
	 * next step, and readStatus sees it.
	 */
	private void persistStatus(String key, PlaylistStatus status) {

		SharedPreferences prefs =
			getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	/**
	 * These helpers read the persisted status rather than the field, so any component with a
	 * context can use them without a service instance.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * A null playlist or a null or empty filename ends with ERROR_SAVING and an error broadcast,
	 * and nothing is written. Otherwise a new loader wraps the playlist and replaces the loader
	 * field.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		loader = new PlaylistLoader(playlist);
		if (loader == null) return;

		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException io) {
			io.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field is set before the preference is written, so a broadcast sent right after this call
	 * reports the same status.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		persistStatus(PREF_STATUS, newStatus);
	}

	@Override
	public void onCreate() {

		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// A pending or running loader is marked cancelled only when the status is not SAVING, so a
		// loader that is saving is left alone; a pending or running expander is always cancelled.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending() || loader.isRunning())
				loader.state = LoaderState.CANCELLED;
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent == null) return;
	
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {

			setStatus(PlaylistStatus.LOADING);

			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The default of one day applies only when the extra is absent; createLoadIntent
			// always supplies 0.
			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
	
			// A cancel outranks the load result: even a successfully loaded playlist is then
			// discarded, and currentPlaylist is left unchanged.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			// EXTRA_STATUS carries the status loadPlaylist left, such as STALE or NOT_FOUND, or
			// ERROR_LOADING if the loader itself stopped.
			if (playlist == null) {
				Intent notLoadedIntent = new Intent();
				notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
				notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(notLoadedIntent);
				return;
			}

			// Playlist is loaded, so broadcast its unique playlist ID.
			if (playlist != null) {
				Intent loadedIntent = new Intent();
				loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// currentPlaylist is replaced only on a successful load.
				currentPlaylist = playlist;
				loadedIntent.putExtra(EXTRA_FILENAME, filename);
				loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				broadcastManager.sendBroadcast(loadedIntent);
			}

		} else if (ACTION_EXPAND.equals(action)) {

			setStatus(PlaylistStatus.EXPANDING);

			// Reads the static playlist once, so the expand works on one snapshot even if another
			// caller replaces currentPlaylist.
			final Playlist originalPlaylist = currentPlaylist;

			if (originalPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			final String playlistId = originalPlaylist.id;

			Playlist playlist = null;
			// Missing resource-ID extras default to 0.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename turns saving off. A null filename still passes this test, and
			// savePlaylist then rejects it with ERROR_SAVING after the expanded broadcast has
			// already gone out.
			boolean saveAfterExpanding = !"".equals(filename) &&
				intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);

				return;
			} else if (originalPlaylist != null) {
				Resources res =
					getResources();

				if (res != null) {
					// Expand the playlist synchronously on current thread
					expander = new PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
					if (expander != null) {

						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descriptionsResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);
						expander.author = originalPlaylist.author;
						expander.category = originalPlaylist.category;
						expander.description = originalPlaylist.description;
						expander.imageUrl = originalPlaylist.imageUrl;
						playlist = expander.expand(files, titles, descriptions, trackTypes).build();
					}
				}
			}

			// A cancel that arrives during expand() outranks whatever playlist was built.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);

			} else {
				// Order on success: status EXPANDED, AudioService is told, currentPlaylist is
				// replaced and the broadcast sent, then an optional save moves the status on to
				// SAVING and then to SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.EXPANDED);

				// AudioService is handed the expanded playlist.
				AudioService.onPlaylistExpanded(playlist);

				// Send broadcast to tell that the playlist has been expanded.
				if (playlist != null) {
					Intent expandedIntent = new Intent();
					expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(expandedIntent);
				}

				// Save the expanded playlist
				if (saveAfterExpanding) {
					savePlaylist(playlist, filename);
				}
			}

		} else if (ACTION_SAVE.equals(action)) {

			// savePlaylist repeats this status, or sets ERROR_SAVING when no playlist has been
			// loaded or expanded yet.
			setStatus(PlaylistStatus.SAVING);

			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand.
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			String action = intent.getAction();
			// Cancel registered load and/or expand requests, if any exist.
			if (ACTION_CANCEL.equals(action)) {
				// Set on the main thread while the worker may be in the middle of a request; the
				// checks in onHandleIntent read this flag and the loader and expander states.
				// stopSelf leads to onDestroy, which cancels again, and super still queues this
				// intent, which does nothing when it is handled.
				cancelled = true;
				if (loader != null)
					loader.state = LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}

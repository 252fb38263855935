/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, then reports
 * each outcome as a local broadcast. Every step records a PlaylistStatus both in a volatile field
 * and in SharedPreferences, so other components can query progress through the static helpers even
 * when the service is not running. The last loaded or expanded playlist is kept in a static field,
 * which EXPAND and SAVE read. CANCEL intents are caught in onStartCommand on the main thread and
 * set flags that the worker checks after loading or expanding.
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

public class Audioplayer_1588496239_f0f94cd745_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.telvenex.cintarasul.Audioplayer_1588496239_f0f94cd745.PlaylistManager";
	/**
	 * Adds a trailing dot so receivers can build or match action names under this prefix.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX + ".";
	}
	
	// Services actions
	private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
	/**
	 * LOAD, EXPAND and SAVE are queued and run one at a time in onHandleIntent, while CANCEL acts
	 * at once in onStartCommand.
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";

	// Broadcast actions
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
	/**
	 * Sent through LocalBroadcastManager, so they reach only receivers registered in this app's
	 * process.
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + ".broadcast.ERROR";

	// Intent extras
	private static final String EXTRA_PREFIX = "com.telvenex.cintarasul.PlaylistManager";
	/**
	 * Extra keys use a prefix that differs from ACTION_PREFIX, so they cannot be derived from
	 * getActionPrefix.
	 */
	private static final String EXTRA_STATUS           = EXTRA_PREFIX + ".extra.STATUS";
	private static final String EXTRA_FILENAME         = EXTRA_PREFIX + ".extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID      = EXTRA_PREFIX + ".extra.PLAYLIST_ID";

	// Playlist expanding
	private static final String EXTRA_FILES_RES_ID                 = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	/**
	 * Ids of string-array resources, read with getIntExtra and defaulting to 0 when absent.
	 */
	private static final String EXTRA_TITLES_RES_ID                = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID          = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID           = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING         = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * A value of 0 turns off the staleness check in loadPlaylist; when the extra is missing, one
	 * day is used instead.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";

	/**
	 * The status is stored under PREF_STATUS as the enum's name(), so getStatus can turn it back
	 * with valueOf.
	 */
	private static final String PREFS_NAME = ACTION_PREFIX;
	private static final String PREF_STATUS = "STATUS";

	// Current playlist
	private static Playlist currentPlaylist = null;
	/**
	 * Static, so it outlives each service instance; it is written by setCurrentPlaylist and by the
	 * loaded and expanded broadcasts.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	/**
	 * In-memory copy that the broadcasts and onDestroy read; it is volatile because onDestroy runs
	 * on the main thread while the work runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	// Loader (file system access)
	private volatile Playlist.PlaylistLoader loader;
	// Expander
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Written in onStartCommand on the main thread and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	
	/**
	 * These read the persisted value, not the field, so they show the last status written by any
	 * instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper cw) {
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}	

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	public Audioplayer_1588496239_f0f94cd745_PlaylistManager() {
		super("Audioplayer_1588496239_f0f94cd745_PlaylistManager");
	}

	/**
	 * A max age of 0 means a file with any timestamp is accepted as fresh.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588496239_f0f94cd745_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException if the
	 * stored text is not a constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}
	
	/**
	 * commit() writes synchronously, so getStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusPreference(PREF_STATUS, status);
	}

	private void saveStatusPreference(String key, PlaylistStatus val) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, val.name());
				editor.commit();
			}
		}
	}

	@Override public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The intent is null when the system restarts the service without redelivering it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				Playlist pl = null;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// An empty or missing filename fails at once as ERROR_LOADING, without creating a
				// loader.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					pl = loadPlaylist(filename, maxAgeMillisecs);
					// Any cancel signal wins over the load result, and the expander check can trip
					// on an expander left by an earlier EXPAND in this instance; a not-loaded
					// broadcast carries whichever status loadPlaylist set (STALE, NOT_FOUND or
					// ERROR_LOADING).
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (pl != null) {
							broadcastPlaylistLoaded(filename, pl);
						} else {
							broadcastPlaylistNotLoaded(filename);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Snapshot of the static field, so a concurrent replacement does not change the
				// playlist being expanded.
				final Playlist currentPl = Audioplayer_1588496239_f0f94cd745_PlaylistManager.currentPlaylist;
				if (currentPl != null) {
					String currentPlId = currentPl.id;
					int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing (null) filename passes this test, but savePlaylist then rejects it
					// and reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist pl = null;
					if (cancelled) {
						// Cancelled before expanding started
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPl.id);
						return;
					} else if (currentPl != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(currentPl.id, currentPl.name);
							if (expander != null) {
								// Each id must name a string-array resource; getStringArray throws
								// Resources.NotFoundException otherwise, including for the default
								// 0.
								String[] files = res.getStringArray(fileResId);
								String[] titles = res.getStringArray(titleResId);
								String[] descriptions = res.getStringArray(descriptionResId);
								String[] trackTypes = res.getStringArray(trackTypeResId);

								// Copies playback state so the expanded playlist resumes at the
								// same track, position and modes.
								expander.repeatMode = currentPl.repeatMode;
								expander.currentTrack = currentPl.currentTrack;
								expander.shuffle = currentPl.shuffle;
								expander.position = currentPl.position;
								pl = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel that arrives during expand() discards any result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlId);
					} else {
						if (pl != null) {
							// Playlist has been expanded completely and without errors
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService gets the expanded playlist. The
							// broadcast after it replaces currentPlaylist with pl.
							AudioService.onPlaylistExpanded(pl);
							broadcastPlaylistExpanded(pl);
							// The save runs after the expanded broadcast, so receivers see
							// EXPANDED before SAVING and then SAVED.
							if (saveAfterExpanding) {
								savePlaylist(pl, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, currentPlId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever the static playlist holds right now; if it is null, savePlaylist
				// reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);				
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Every path except a successful save falls through to ERROR_SAVING: a null playlist, a null
	 * or empty filename, or an IOException.
	 */
	private void savePlaylist(Playlist pl, String filename) {
		if (pl != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field lets a CANCEL reach this save's loader, while onDestroy
			// spares it as long as the status is SAVING.
			loader = new Playlist.PlaylistLoader(pl);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Returns a playlist only when it loaded fresh. Otherwise the status is left as STALE,
	 * NOT_FOUND or ERROR_LOADING, or stays LOADING if the loader was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist pl = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before load() so that load duration does not add to the
				// computed age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// Example: with a max age of 86,400,000 (one day) and a timestamp two days
					// old, age is 172,800,000 and the result is STALE with pl left null; a
					// timestamp in the future gives a negative age and is also STALE.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						pl = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(pl);
					}
				}
				// Checked separately so that a failure overrides any status set above.
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while the
	 * worker is busy; the CANCEL intent still reaches onHandleIntent later, where it does nothing.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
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
		return super.onStartCommand(intent, flags, startId);
	}

	@Override public void onDestroy() {
		// A save in progress is left to finish, but a running or pending expander is always
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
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
	 * Sets the static playlist before sending, so a receiver calling getCurrentPlaylist already
	 * sees the new one.
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist pl) {
		if (pl != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = pl;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
			// broadcast and process intent...
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * The status extra tells receivers why nothing was loaded, such as STALE or NOT_FOUND.
	 */
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		// broadcast and process intent...
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist pl) {
		if (pl != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = pl;
			intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
			// broadcast and process intent...
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		// broadcast and process intent...
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Filename and playlist id are added only when non-null; the status extra always carries the
	 * current failure or cancel reason.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		// broadcast and process intent...
		broadcastManager.sendBroadcast(intent);
	}
}

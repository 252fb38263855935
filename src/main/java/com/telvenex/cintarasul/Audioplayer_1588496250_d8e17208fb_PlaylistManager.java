/*
 * Loads a playlist file, expands a loaded playlist from string-array resources, and saves it,
 * handling each request on the IntentService worker thread and reporting every outcome through
 * local broadcasts. Load, expand and save all share one static playlist field, so expand and save
 * act on whatever an earlier load, expand or setLoadedPlaylist left there. Each status change is
 * kept both in a volatile field and in shared preferences, and the static isLoading, isExpanding
 * and isSaving helpers read the stored copy from any context. Cancel requests are caught in
 * onStartCommand on the main thread, which flags and cancels the running loader or expander while
 * the worker is still busy.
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588496250_d8e17208fb_PlaylistManager extends IntentService {
	// actions
	private static final String ACTION_LOAD = "com.telvenex.cintarasul.Audioplayer_1588496250_d8e17208fb.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.telvenex.cintarasul.Audioplayer_1588496250_d8e17208fb.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.telvenex.cintarasul.Audioplayer_1588496250_d8e17208fb.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.telvenex.cintarasul.Audioplayer_1588496250_d8e17208fb.PlaylistManager.action.CANCEL";
	// broadcasts
	private static final String BROADCAST_PLAYLIST_LOADED = "com.telvenex.cintarasul.Audioplayer_1588496250_d8e17208fb.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.telvenex.cintarasul.Audioplayer_1588496250_d8e17208fb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.telvenex.cintarasul.Audioplayer_1588496250_d8e17208fb.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.telvenex.cintarasul.Audioplayer_1588496250_d8e17208fb.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.telvenex.cintarasul.Audioplayer_1588496250_d8e17208fb.PlaylistManager.broadcast.ERROR";
	// extras
	private static final String EXTRA_FILENAME = "com.telvenex.cintarasul.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.telvenex.cintarasul.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Used when a load intent lacks the max-age extra; createIntent passes 0 instead, which turns
	 * off the staleness check in loadPlaylist.
	 */
	private static final long DEFAULT_MAX_AGE = DateUtils.DAY_IN_MILLIS;

	// loaders
	private volatile PlaylistLoader loader;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and cancel these
	 * objects while onHandleIntent is using them on the worker thread.
	 */
	private volatile PlaylistExpander expander;
	// status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private static final String SHARED_PREFS_NAME = "com.telvenex.cintarasul.Audioplayer_1588496250_d8e17208fb.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	private LocalBroadcastManager broadcaster;
	/**
	 * Only a cancel request sets this, and nothing clears it, so any later load or expand handled
	 * by the same instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	// loaded playlist
	private static Playlist loadedPlaylist;

	public Audioplayer_1588496250_d8e17208fb_PlaylistManager() {
		super("Audioplayer_1588496250_d8e17208fb_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader field is reused by savePlaylist, so while status is SAVING it is left alone
		// and a save in progress is not marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Status is stored before the filename is checked, so readers of the shared
				// preferences see the attempt even when it fails at once.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked only after loadPlaylist returns, because the flag
					// and the loader state are changed from the main thread during the load. An
					// expander left over from an earlier expand also counts.
					if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
						return; // cancelled
					} else {
						// A null playlist means stale, not found or failed. loadPlaylist has
						// already set the matching status, which goes out in the not-loaded
						// broadcast.
						if (playlist != null) {
							if (playlist != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static field is replaced before the broadcast is sent, so a
								// receiver calling getLoadedPlaylist gets the new playlist.
								loadedPlaylist = playlist;
								loadedIntent.putExtra(EXTRA_FILENAME, filename);
								loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcaster.sendBroadcast(loadedIntent);
							}
						} else {
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(notLoadedIntent);
						}
						return; // loaded or not loaded
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist unexpanded = loadedPlaylist;
				if (unexpanded != null) {
					final String playlistId = unexpanded.id;
					// Missing extras give resource id 0, which is not a valid id, so
					// getStringArray below throws Resources.NotFoundException for it.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test. savePlaylist then rejects it and reports
					// ERROR_SAVING.
					final boolean doSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpanded.id);
						return;
					} else if (unexpanded != null) {
						Resources res = this.getResources();
						if (res != null) {
							// The expander starts from the loaded playlist's id and title. The
							// other metadata is copied in, so the expanded playlist keeps it.
							this.expander = new PlaylistExpander(unexpanded.id, unexpanded.title);
							if (this.expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								this.expander.author = unexpanded.author;
								this.expander.coverImage = unexpanded.coverImage;
								this.expander.description = unexpanded.description;
								this.expander.language = unexpanded.language;
								playlist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked after expand returns, since a cancel from the main thread can stop
					// the expander while it runs.
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return; // cancelled
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService gets the expanded playlist, before the static field
							// is replaced with it.
							AudioService.onPlaylistExpanded(playlist);
							if (playlist != null) {
								Intent expandedIntent = new Intent();
								expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								loadedPlaylist = playlist;
								expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcaster.sendBroadcast(expandedIntent);
							}
							// Saving happens within the same request, so the status moves on from
							// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
							if (doSave) {
								this.savePlaylist(playlist, filename);
								return;
							} else {
								return; // expanded
							}
						}
					}
					// Reached when getResources returned null or expansion produced no playlist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				// With no loaded playlist there is nothing to expand, so a load or
				// setLoadedPlaylist must come first.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static field holds. If it is null, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// already handled by onStartCommand method, therefore do nothing here
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel can take effect
		// while the worker is still busy. The intent still goes to super, and onHandleIntent then
		// ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelled = true;
			if (this.loader != null) {
				this.loader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			// Stopping the service leads to onDestroy, which cancels any loader or expander still
			// pending or running.
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(String filename, final long maxAge) {
		Playlist loaded = null;
		this.loader = new PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so time spent in load does not count toward
				// the file's age.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) { // not cancelled or failed
					final long age = now - loader.timestamp;
					// Example: with maxAge 86400000 (one day) and a timestamp two days old, age is
					// 172800000, which is more than maxAge, so the status is STALE and null is
					// returned. A timestamp in the future gives a negative age and is also stale.
					// A maxAge of 0 or less accepts any age.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						loaded = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(loaded);
					}
				}
				// A failure overrides the status. If the load was cancelled instead, the status
				// stays LOADING until onHandleIntent finds the cancellation.
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException notFound) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loaded;
	}

	private void savePlaylist(final Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The loader field is replaced with a saving loader, which is why onDestroy checks for
			// SAVING before cancelling it.
			loader = new PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Every change is written to preferences right away, so the static readers in other components
	 * see the current state.
	 */
	private void setStatus(PlaylistStatus statusValue) {
		this.status = statusValue;
		storeStatus(KEY_STATUS, statusValue);
	}

	private void broadcastSaved(String filename) {
		Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(savedIntent);
	}

	private void storeStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, which is acceptable here because callers run on the
				// worker thread.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status as it is at call time, so every caller sets the error status before
		// broadcasting.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(errorIntent);
	}

	/**
	 * Matches the start of the action and broadcast names, but not of the extra keys, which use a
	 * shorter prefix.
	 */
	public static String getNamePrefix() {
		return "com.telvenex.cintarasul.Audioplayer_1588496250_d8e17208fb.PlaylistManager.";
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			String statusName = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
			// constant name.
			value = PlaylistStatus.valueOf(statusName);
		}
		return value;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as loading.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// Returns true for EXPANDING as well as SAVING.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Lets other code supply the playlist that a later expand or save request will use, without a
	 * load.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Builds a load request with max age 0, so loadPlaylist skips the freshness check and accepts
	 * a saved playlist of any age.
	 */
	static Intent createIntent(Context context, String file) {
		final Intent playlistManagerIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588496250_d8e17208fb_PlaylistManager.class);
		playlistManagerIntent.putExtra(EXTRA_FILENAME, file);
		playlistManagerIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return playlistManagerIntent;
	}

}

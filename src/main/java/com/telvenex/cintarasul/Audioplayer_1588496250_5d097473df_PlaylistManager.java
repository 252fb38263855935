/*
 * An IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome as a local broadcast. onHandleIntent dispatches on the intent action: LOAD goes through
 * loadPlaylist, EXPAND builds a new playlist from string-array resources with
 * Playlist.PlaylistExpander, and SAVE writes through Playlist.PlaylistLoader. Each stage change
 * goes through setStatus, which also persists the status to shared preferences so other components
 * can poll it with readStatus and the isLoading/isExpanding/isSaving helpers. The static
 * currentPlaylist is set when a load or expansion is broadcast as successful and is the input to
 * EXPAND and SAVE, so a LOAD or setCurrentPlaylist must come first. CANCEL is caught in
 * onStartCommand on the main thread and sets flags that the worker checks around each operation.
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

public class Audioplayer_1588496250_5d097473df_PlaylistManager extends IntentService {
	
	/**
	 * Also names the shared preferences file used by writeStatus and readStatus, so changing it
	 * orphans any stored status.
	 */
	public static final String BROADCAST_PREFIX = "com.telvenex.cintarasul.Audioplayer_1588496250_5d097473df.PlaylistManager"; 
	/**
	 * Extra keys are built as EXTRA_PREFIX plus a suffix such as ".FILENAME"; senders and
	 * receivers must concatenate the same way.
	 */
	public static final String EXTRA_PREFIX = "com.telvenex.cintarasul.PlaylistManager.extra"; 
	
	/** Action to load a playlist */
	public static final String LOAD = BROADCAST_PREFIX + ".action.LOAD";
	
	/** 
	 * Broadcast sent by the Playlist Manager when the loading of a playlist is completed.
	 */
	public static final String PLAYLIST_LOADED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_LOADED";

	/** 
	 * Broadcast sent by the Playlist Manager when it is unable to complete loading a playlist
	 */
	public static final String PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	
	/** Action to expand the current playlist */
	public static final String EXPAND = BROADCAST_PREFIX + ".action.EXPAND";
	
	/** 
	 * Broadcast sent by the Playlist Manager when expanding of a playlist is completed. 
	 */
	public static final String PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_EXPANDED";

	/** Action to save the current playlist */
	public static final String SAVE = BROADCAST_PREFIX + ".action.SAVE";
	
	/** Sent when a playlist has been saved. */
	public static final String PLAYLIST_SAVED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_SAVED";

	/**
	 * Carries a STATUS extra holding the enum name, plus FILENAME and PLAYLIST_ID only when they
	 * are non-null.
	 */
	public static final String ERROR = BROADCAST_PREFIX + ".broadcast.ERROR";
	
	/** Action to cancel the current operation */
	public static final String CANCEL = BROADCAST_PREFIX + ".action.CANCEL";

	/** The time period during which a playlist is considered to be "fresh" */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L;  /* 24 hours */
	
	// Preference key under which the status of the manager is stored
	public static final String STATUS = "STATUS";

	/**
	 * Replaced for every load and save; volatile because onStartCommand on the main thread reads
	 * it and marks it cancelled while the worker thread uses it.
	 */
	private volatile Playlist.PlaylistLoader fileLoader;
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Only ever set to true, so once a CANCEL arrives every later LOAD or EXPAND handled by the
	 * same service instance is reported as cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;

	/**
	 * Broadcasts read this for their STATUS extra, so setStatus must run before broadcastError or
	 * the wrong stage is reported.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives the service instance and is shared by every caller in the process.
	 */
	private static Playlist currentPlaylist;
	
	
	/**
	 * Returns the prefix with a trailing dot, so receivers can match any action or broadcast of
	 * this manager by prefix.
	 */
	public static String getActionPrefix() {
		return BROADCAST_PREFIX + ".";
	}
	
	/**
	 * Create an intent to use to load the playlist.
	 * 
	 * @param context  Context.
	 * @param filename  Name of the file from which the playlist is to be loaded.
	 * @return The Intent
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(LOAD, null, context, Audioplayer_1588496250_5d097473df_PlaylistManager.class);
		intent.putExtra(EXTRA_PREFIX + ".FILENAME", filename);
		// A max age of 0 disables the staleness test, which loadPlaylist applies only when
		// maxAgeMillis > 0; intents without this extra fall back to 24 hours.
		intent.putExtra(EXTRA_PREFIX + ".MAX_AGE_MILLISECS", 0L);  // do not need to refresh at all
		return intent;
	}

	public Audioplayer_1588496250_5d097473df_PlaylistManager() {
		// The string names the IntentService worker thread.
		super("Audioplayer_1588496250_5d097473df_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Create LocalBroadcastManager
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread even while onHandleIntent is busy, so CANCEL
		// takes effect at once instead of waiting in the queue; the intent still reaches super and
		// is then ignored by onHandleIntent.
		if (intent != null) {
			String action = intent.getAction();
			if (CANCEL.equals(action)) {
				cancelled = true;
				if (fileLoader != null) {
					fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping triggers onDestroy, which also cancels any loader or expander still
				// pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();

			if (LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_PREFIX + ".FILENAME");
				long maxAgeMillis = intent.getLongExtra(EXTRA_PREFIX + ".MAX_AGE_MILLISECS", DEFAULT_MAX_AGE_MILLISECS);
				// A null or empty filename yields ERROR_LOADING; with null, the ERROR broadcast
				// has no FILENAME extra.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Checked after loading returns, so a playlist loaded successfully is still
					// discarded and reported as CANCELLED_LOADING if a cancel arrived meanwhile;
					// an expander left cancelled by an earlier EXPAND also counts.
					if (cancelled || (fileLoader != null && fileLoader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							broadcastPlaylistLoaded(filename, playlist);
						} else {
							// Receivers learn the reason from the STATUS extra, which loadPlaylist
							// set to STALE, NOT_FOUND or ERROR_LOADING.
							broadcastPlaylistNotLoaded(filename, playlist);
						}
					}
				}
			}
			
			else if (EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.id;
					// Each of the four ids must be supplied: a missing one defaults to 0, which is
					// not a valid resource id, so getStringArray throws
					// Resources.NotFoundException.
					int filesStringArrayId = intent.getIntExtra(EXTRA_PREFIX + ".FILES_RES_ID", 0);
					int titlesStringArrayId = intent.getIntExtra(EXTRA_PREFIX + ".TITLES_RES_ID", 0);
					int descriptionsStringArrayId = intent.getIntExtra(EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID", 0);
					int trackTypesStringArrayId = intent.getIntExtra(EXTRA_PREFIX + ".TRACK_TYPES_RES_ID", 0);
					String saveAs = intent.getStringExtra(EXTRA_PREFIX + ".FILENAME");
					// Saving needs the SAVE_AFTER_EXPANDING flag and a filename other than ""; a
					// null filename passes this test and savePlaylist then reports ERROR_SAVING.
					boolean doSave = !"".equals(saveAs) && intent.getBooleanExtra(EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING", false); 

					Playlist expandedPlaylist = null;

					// Checked before the resource reads and expansion so a cancelled request does
					// no work.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else {
						if (playlist != null) {
							Resources resources = getResources();
							if (resources != null) {
								expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
								if (expander != null) {
									String[] files = resources.getStringArray(filesStringArrayId);
									String[] titles = resources.getStringArray(titlesStringArrayId);
									String[] descriptions = resources.getStringArray(descriptionsStringArrayId);
									String[] types = resources.getStringArray(trackTypesStringArrayId);

									expander.author = playlist.author;
									expander.info = playlist.info;
									expander.image = playlist.image;
									expander.link = playlist.link;
									// The expanded playlist keeps the current playlist's id, title
									// and metadata but gets its tracks from the four resource
									// arrays.
									expandedPlaylist = expander.expand(files, titles, descriptions, types).build();
								}
							}
						}
					}

					// A cancelled expander wins over any result it produced.
					if (expander != null && expander.isCancelled()) {  // expanding was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService hears of the new playlist first; the broadcast then makes
						// it currentPlaylist, and an optional save follows, so the final status is
						// SAVED or ERROR_SAVING rather than EXPANDED.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(playlistId, expandedPlaylist);
						if (doSave) {
							savePlaylist(expandedPlaylist, saveAs);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// With no current playlist the ERROR broadcast carries neither filename nor
					// playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			
			else if (SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_PREFIX + ".FILENAME");
				// Saves whatever currentPlaylist holds; a null playlist or filename gives
				// ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), filename);
			}
			else if (CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		} 	// (intent != null)
	}

	/**
	 * Status is SAVING while this runs, which makes onDestroy leave fileLoader alone.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces fileLoader, so a CANCEL during the save marks this saving loader.
			fileLoader = new Playlist.PlaylistLoader(playlist);
			if (fileLoader != null) {
				try {
					fileLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Loads a playlist from the specified file.
	 * 
	 * @param filename  Name of the file which contains the playlist to be loaded.
	 * @param maxAgeMillis  Maximum age of the file, in miliseconds. If file is older than 
	 * this, it is marked as stale and no playlist is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;

		fileLoader = new Playlist.PlaylistLoader();

		if (fileLoader != null) {
			try {
				// Taken before loading so age is measured from the request time. Example: a
				// timestamp 25 hours before now with the default max age gives 90,000,000 >
				// 86,400,000 ms, so the result is STALE and null.
				long now = System.currentTimeMillis();
				fileLoader.load(this, filename);
				boolean loaderCancelled = fileLoader.isCancelled();
				// A cancel without failure leaves status at LOADING; the caller's cancel check
				// then sets CANCELLED_LOADING.
				if (loaderCancelled || fileLoader.hasFailed()) {
					if (fileLoader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					// nothing to return
					return result;
				} 
				long loadedTime = fileLoader.timestamp;
				long age = now - loadedTime;
				// A negative age, from a timestamp later than now, is also treated as stale.
				if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
					// The file is either from the future (!) or it is older than the maximum allowed age
					setStatus(PlaylistStatus.STALE);
					
					return result;
				}

				result = fileLoader.getPlaylist(this);
				
				setStatus(PlaylistStatus.FRESH);
				// AudioService is told before onHandleIntent's cancel check, which may still
				// discard this playlist.
				AudioService.onPlaylistLoaded(result);
				
			} catch (FileNotFoundException e) {
				// FileNotFoundException extends IOException, so this catch must stay before the
				// general one.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} 	// if fileLoader
		
		return result;
	}

	/**
	 * Updates both the in-memory field used by broadcasts and the persisted copy read by
	 * readStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(STATUS, status);
	}
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// currentPlaylist changes only on a successful load, so a failed or stale load keeps the
		// previous playlist.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PREFIX + ".FILENAME", filename);
		intent.putExtra(EXTRA_PREFIX + ".PLAYLIST_ID", playlist.id);
		broadcaster.sendBroadcast(intent);
		
	}

	private void broadcastPlaylistNotLoaded(String filename, Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The enum name lets receivers recover the status with PlaylistStatus.valueOf.
		intent.putExtra(EXTRA_PREFIX + ".STATUS", status.name());
		intent.putExtra(EXTRA_PREFIX + ".FILENAME", filename);
		// No playlist ID
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(String playlistId, Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		// The id comes from the expanded playlist itself.
		intent.putExtra(EXTRA_PREFIX + ".PLAYLIST_ID", playlist.id);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + ".FILENAME", filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + ".STATUS", status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_PREFIX + ".FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PREFIX + ".PLAYLIST_ID", playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	private void writeStatus(String statusFieldName, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(BROADCAST_PREFIX, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(statusFieldName, status.name());
				// commit writes synchronously, so a readStatus right after a broadcast already
				// sees the new status.
				editor.commit();
			}
		}
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the loader is not marked cancelled; the expander is cancelled
		// regardless of status.
		if (status != PlaylistStatus.SAVING) {
			// Cancel any current loading
			if (fileLoader != null && (fileLoader.isPending() || fileLoader.isRunning())) {
				fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(BROADCAST_PREFIX, Context.MODE_PRIVATE);
		// With no stored value the result is UNKNOWN; a stored status persists until the next
		// setStatus, even across process restarts.
		if (prefs != null && prefs.contains(STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; 
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING; 
	}


	/**
	 * Lets other code supply the playlist that EXPAND and SAVE work on without a LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
}

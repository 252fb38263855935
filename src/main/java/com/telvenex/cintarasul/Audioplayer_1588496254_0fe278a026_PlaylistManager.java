/*
 * An IntentService that loads, expands and saves playlists on its worker thread, one queued
 * request at a time, and reports each outcome through local broadcasts. Every step records a
 * PlaylistStatus both in the status field and in a private SharedPreferences entry, so the static
 * getStatus helpers can read progress from any ContextWrapper. A loaded or expanded playlist is
 * kept in the static currentPlaylist, which ACTION_EXPAND and ACTION_SAVE read, so a load or a
 * setCurrentPlaylist call must come before them. Cancel requests are caught in onStartCommand on
 * the calling thread and set flags that the worker checks after loading and around expanding.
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

public class Audioplayer_1588496254_0fe278a026_PlaylistManager extends IntentService {

	/**
	 * Prefix for the action names, the broadcast names and the preferences file name; the extras
	 * use EXTRA_PACKAGE_NAME instead.
	 */
	public static final String PACKAGE_NAME = "com.telvenex.cintarasul.Audioplayer_1588496254_0fe278a026";

	// the extras use a shorter prefix than the actions and broadcasts
	public static final String EXTRA_PACKAGE_NAME = "com.telvenex.cintarasul";

	/**
	 * Placed in the middle of each broadcast name, giving for example PACKAGE_NAME +
	 * ".PlaylistManager.broadcast.PLAYLIST_LOADED".
	 */
	public static final String BROADCAST_SUFFIX = "broadcast.";
	
	public static final String ACTION_LOAD = PACKAGE_NAME
			+ ".PlaylistManager.action.LOAD";
	
	public static final String ACTION_EXPAND = PACKAGE_NAME
			+ ".PlaylistManager.action.EXPAND";

	public static final String ACTION_SAVE = PACKAGE_NAME
			+ ".PlaylistManager.action.SAVE";

	public static final String ACTION_CANCEL = PACKAGE_NAME
			+ ".PlaylistManager.action.CANCEL";


	public static final String EXTRA_FILENAME = EXTRA_PACKAGE_NAME
			+ ".PlaylistManager.extra.FILENAME";
	
	public static final String EXTRA_FILES_RES_ID = EXTRA_PACKAGE_NAME
			+ ".PlaylistManager.extra.FILES_RES_ID";
	
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PACKAGE_NAME
			+ ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PACKAGE_NAME
			+ ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PACKAGE_NAME
			+ ".PlaylistManager.extra.TITLES_RES_ID";
	
	/**
	 * Read by ACTION_LOAD with DateUtils.DAY_IN_MILLIS as the default when absent; zero or a
	 * negative value turns the age check off.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PACKAGE_NAME
			+ ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	public static final String EXTRA_STATUS = EXTRA_PACKAGE_NAME
			+ ".PlaylistManager.extra.STATUS";

	public static final String EXTRA_PLAYLIST_ID = EXTRA_PACKAGE_NAME
			+ ".PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Honoured only together with a save filename in EXTRA_FILENAME; see the autoSave computation
	 * in onHandleIntent.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PACKAGE_NAME
			+ ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";


	public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME
			+ ".PlaylistManager." + BROADCAST_SUFFIX
			+ "PLAYLIST_EXPANDED";

	public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME
			+ ".PlaylistManager." + BROADCAST_SUFFIX
			+ "PLAYLIST_LOADED";
	
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME
			+ ".PlaylistManager." + BROADCAST_SUFFIX
			+ "PLAYLIST_NOT_LOADED";
	
	public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME
			+ ".PlaylistManager." + BROADCAST_SUFFIX
			+ "PLAYLIST_SAVED";
	
	public static final String BROADCAST_ERROR = PACKAGE_NAME
			+ ".PlaylistManager." + BROADCAST_SUFFIX
			+ "ERROR";


	/**
	 * One preferences file shared by putStatus and getStatus, which lets the status outlive this
	 * service instance.
	 */
	private static final String SHAREDPREFS_NAME = PACKAGE_NAME
			+ ".PlaylistManager";

	private static final String SHAREDPREF_KEY_STATUS = "STATUS";



	/**
	 * Same prefix as the action and broadcast names, ending in a dot, so a suffix can be appended
	 * directly.
	 */
	public static String getPrefix() {
		return PACKAGE_NAME + ".PlaylistManager.";
	}
	
	/**
	 * Static so it survives after the IntentService stops; written through setCurrentPlaylist,
	 * including by the loaded and expanded broadcasts.
	 */
	private static Playlist currentPlaylist;
	
	
	
	public Audioplayer_1588496254_0fe278a026_PlaylistManager() {
		super("Audioplayer_1588496254_0fe278a026_PlaylistManager");
	}



	
	static Intent createLoadIntent(final Context context,
			final String filename) {
		final Intent localIntent;
		
		localIntent = new Intent(
				ACTION_LOAD,
				null,
				context,
				Audioplayer_1588496254_0fe278a026_PlaylistManager.class);
		
		localIntent.putExtra(EXTRA_FILENAME, filename);

		// A max age of 0 disables the staleness check in loadPlaylist, so any saved copy is
		// accepted however old it is.
		localIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		
		return localIntent;
	}
	
	/**
	 * These are volatile because onStartCommand and onDestroy write them on the main thread while
	 * onHandleIntent reads them on the worker thread; cancelled is never reset, so it stays set
	 * for the life of this instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Mirrors the last setStatus; broadcastError and broadcastPlaylistNotLoaded send its name in
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private LocalBroadcastManager broadcastManager;
	


	
	
	/**
	 * Returns null when the playlist is stale, missing, unreadable, or the loader aborted or
	 * failed. In the aborted case the status is left as it was.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist localPlaylist = null;
		
		// Stored in the field so that a cancel arriving during load can mark this loader as
		// cancelled.
		this.playlistLoader = new PlaylistLoader();
		
		if(this.playlistLoader != null) {
			try {
				// The clock is read before loading, so the time spent reading the file does not
				// count towards the playlist's age.
				long now = System.currentTimeMillis();
				
				this.playlistLoader.load(this, filename);
				if(!this.playlistLoader.isCancelled() && !this.playlistLoader.hasFailed()) {
					
					long age = now - this.playlistLoader.timestamp;
					// Example with the one-day default of 86400000: a timestamp two days old gives
					// an age of 172800000, which exceeds the limit and marks the playlist STALE; a
					// timestamp in the future gives a negative age and is also stale; with
					// maxAgeMillis 0 the test is skipped and the playlist is accepted.
					if(!(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))) {
						localPlaylist = this.playlistLoader.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService receives the playlist before any broadcast, and even if a
						// cancel is detected afterwards in onHandleIntent.
						AudioService.onPlaylistLoaded(localPlaylist);
						
					} else
						setStatus(PlaylistStatus.STALE);
				}
				// Checked on its own so that failure overrides the other outcomes; a cancelled
				// loader that did not fail leaves the status at LOADING.
				if(this.playlistLoader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} catch(FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return localPlaylist;
	}
	


	/**
	 * Falls back to UNKNOWN when no status has been stored; stored values always come from name()
	 * in putStatus, so valueOf can map them back.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		PlaylistStatus localResult = PlaylistStatus.UNKNOWN;
		
		SharedPreferences localPrefs = wrapper.getSharedPreferences(
				SHAREDPREFS_NAME,
				Context.MODE_PRIVATE);
		
		if(localPrefs != null) {
			if(localPrefs.contains(SHAREDPREF_KEY_STATUS))
				localResult =
					PlaylistStatus
					.valueOf(localPrefs
							.getString(
									SHAREDPREF_KEY_STATUS,
									PlaylistStatus.UNKNOWN.name()));
		}
		
		return localResult;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException from save all end in
	 * ERROR_SAVING and an error broadcast; only success returns early after SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			this.playlistLoader = new PlaylistLoader(playlist);
			if(this.playlistLoader == null)
				return;

			try {
				this.playlistLoader.save(this, filename);
				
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


	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		putStatus(SHAREDPREF_KEY_STATUS, newStatus);
	}


	private void broadcastPlaylistSaved(String filename) {
		Intent localIntent;
		
		localIntent = new Intent();
		
		localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		localIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(localIntent);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences localPrefs = getSharedPreferences(
				SHAREDPREFS_NAME,
				MODE_PRIVATE);
		
		if(localPrefs != null) {
			SharedPreferences.Editor localEditor = localPrefs.edit();
			
			if(localEditor != null) {
				localEditor.putString(key, status.name());
				// commit writes synchronously, so the status is on disk before the broadcast that
				// follows and can be seen by getStatus callers.
				localEditor.commit();
			}
		}
	}


	private void broadcastError(String filename, String playlistId) {
		Intent localIntent;
		
		localIntent = new Intent();
		
		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);

		localIntent.putExtra(EXTRA_STATUS, status.name());
		
		if(filename != null)
			localIntent.putExtra(EXTRA_FILENAME, filename);
		
		if(playlistId != null)
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(localIntent);
	}

	
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	

	static boolean isExpanding(ContextWrapper wrapper) {
		return (getStatus(wrapper) == PlaylistStatus.EXPANDING);
	}


	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}


	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A running save is allowed to finish, whereas a pending or running loader in any other
		// state is marked cancelled; the expander is cancelled regardless of status.
		if(this.status != PlaylistStatus.SAVING) { // don't kill a save operation
			if (this.playlistLoader != null &&
					(this.playlistLoader.isPending() || this.playlistLoader.isRunning())) {
				this.playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (this.playlistExpander != null &&
				(this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
			this.playlistExpander.cancel();
		}
		
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				// Set before the filename is checked, so isLoadingOrExpanding reports true for the
				// whole request.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(
						EXTRA_FILENAME);
				
				long maxAgeMillis = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						DateUtils.DAY_IN_MILLIS);
				
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(
						filename,
						maxAgeMillis);
				
				// Any cancel flag wins over the result, even when a playlist was loaded
				// successfully.
				if(this.cancelled
						|| (this.playlistLoader != null
							&& this.playlistLoader.isCancelled())
						|| (this.playlistExpander != null
							&& this.playlistExpander.isCancelled())) {

					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// A null playlist here means it was stale, missing or failed to load; the
				// NOT_LOADED broadcast carries the status that tells which.
				if(playlist != null) {
					broadcastPlaylistLoaded(filename, playlist);
					return;
				}
				
				broadcastPlaylistNotLoaded(filename);
				return;
			}
			
			if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion works on the playlist from an earlier load or setCurrentPlaylist, not
				// on anything in the intent.
				final Playlist playlist = getCurrentPlaylist();

				if(playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				final String playlistId = playlist.id;

				
				// All four resource ids default to 0 and are passed straight to getStringArray, so
				// the caller must supply valid array ids.
				final int filesResId = intent.getIntExtra(
						EXTRA_FILES_RES_ID,
						0);
				
				final int titlesResId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID,
						0);

				final int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID,
						0);

				final int typesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID,
						0);

				final String saveFilename = intent.getStringExtra(
						EXTRA_FILENAME);
				
				// Example: with EXTRA_FILENAME absent, saveFilename is null and "".equals(null) is
				// false, so autoSave follows the boolean alone; savePlaylist then rejects the null
				// name and reports ERROR_SAVING.
				final boolean autoSave = (!("".equals(saveFilename))
						&& intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING,
								false));
				
				Playlist expandedPlaylist = null;
				String[] fileArray = null;
				String[] descriptionArray = null;
				String[] trackTypesArray = null;
				String[] titleArray = null;

				Resources resources;
				
				// The cancel flag is checked before expanding so that no work starts after a
				// cancel.
				if(this.cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if(playlist != null && (resources = getResources()) != null) {
					// The expander is kept in the field so that onStartCommand or onDestroy can
					// cancel it; the playlist's metadata is copied onto it before expand builds
					// the new Playlist from the four arrays.
					this.playlistExpander = new PlaylistExpander(
							playlist.id,
							playlist.title);
					
					if(this.playlistExpander != null) {
						fileArray = resources.getStringArray(filesResId);
						titleArray = resources.getStringArray(titlesResId);
						descriptionArray = resources.getStringArray(descriptionsResId);
						trackTypesArray = resources.getStringArray(typesResId);
						
						this.playlistExpander.description = playlist.description;
						this.playlistExpander.imageUrl = playlist.imageUrl;
						
						this.playlistExpander.author = playlist.author;
						this.playlistExpander.category = playlist.category;
						
						expandedPlaylist = this.playlistExpander.expand(
								fileArray,
								titleArray,
								descriptionArray,
								trackTypesArray)
								.build();
					}
				}

				// A cancel that arrives during expand is reported as CANCELLED_EXPANDING even if a
				// playlist was built.
				if(this.playlistExpander != null && this.playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				
				// AudioService is told first, and the broadcast then replaces currentPlaylist with
				// the expanded one, so a later ACTION_SAVE or autoSave stores the expanded
				// version.
				if(expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				if(expandedPlaylist != null)
					broadcastPlaylistExpanded(expandedPlaylist);
				
				if(autoSave)
					savePlaylist(expandedPlaylist, saveFilename);
				
				return;
			}
			
			if(ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again; setting it here as well keeps onDestroy from
				// cancelling the loader during the save.
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(
						getCurrentPlaylist(),
						intent.getStringExtra(EXTRA_FILENAME));
				
				return;
			}
			
			if(ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}


	private void broadcastPlaylistNotLoaded(String filename) {
		Intent localIntent;
		localIntent = new Intent();
		
		localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);

		localIntent.putExtra(EXTRA_STATUS, status.name());
		localIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(localIntent);
	}


	/**
	 * currentPlaylist is updated before the send, so receivers that call getCurrentPlaylist see
	 * the new playlist.
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if(playlist != null) {
			final Intent localIntent;
			
			localIntent = new Intent();
			
			localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);

			setCurrentPlaylist(playlist);			
			localIntent.putExtra(EXTRA_FILENAME, filename);
			localIntent.putExtra(
					EXTRA_PLAYLIST_ID,
					playlist.id);
			
			broadcastManager.sendBroadcast(localIntent);
		}
	}
	

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if(playlist != null) {
			final Intent localIntent;
			
			localIntent = new Intent();
			
			localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
			setCurrentPlaylist(playlist);
			
			localIntent.putExtra(
					EXTRA_PLAYLIST_ID,
					playlist.id);
			
			broadcastManager.sendBroadcast(localIntent);
		}
	}


	/**
	 * Handles a cancel request right away, before it would be queued for
	 * {@link #onHandleIntent(Intent)}.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Since cancelled is never cleared, load and expand requests still queued in this instance
		// also end as cancelled.
		if(intent != null) {
			final String action = intent.getAction();
			
			if(ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				
				if(this.playlistLoader != null)
					this.playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
				
				if(this.playlistExpander != null)
					this.playlistExpander.cancel();
				
				stopSelf();
			}
		}
		
		// The cancel intent is still handed to the superclass and queued, so it later reaches
		// onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}

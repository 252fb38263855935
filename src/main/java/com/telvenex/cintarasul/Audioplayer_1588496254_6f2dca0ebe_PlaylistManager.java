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
 * IntentService hands each intent, one at a time, to onHandleIntent on a worker thread, while
 * onStartCommand runs on the main thread. Status is kept in shared preferences so the static
 * checks below can read it from any component that has a context.
 */
public class Audioplayer_1588496254_6f2dca0ebe_PlaylistManager extends IntentService {
	/**
	 * Actions use PACKAGE_PREFIX but extras use the shorter EXTRA_PREFIX. Senders and receivers
	 * match these exact strings, so changing a prefix changes every action or extra name at once.
	 */
	private static final String PACKAGE_PREFIX = "com.telvenex.cintarasul.Audioplayer_1588496254_6f2dca0ebe.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.telvenex.cintarasul.PlaylistManager.";
	private static final String PREFS_NAME = "com.telvenex.cintarasul.Audioplayer_1588496254_6f2dca0ebe.PlaylistManager";
	
	// broadcast actions
	private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";
	
	// intent actions
	public static final String ACTION_LOAD_PLAYLIST = PACKAGE_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND_PLAYLIST = PACKAGE_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE_PLAYLIST = PACKAGE_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL_PROCESSING = PACKAGE_PREFIX + "action.CANCEL";
	
	// intent extras
	public static final String EXTRA_PLAYLIST_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_PLAYLIST_MAX_AGE_MILLIS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_PLAYLIST_IDENTIFIER = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	
	// preference names
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives any one service instance. It is the only playlist source for EXPAND
	 * and SAVE, and is set by a successful load or expand, or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1588496254_6f2dca0ebe_PlaylistManager() {
		super("Audioplayer_1588496254_6f2dca0ebe_PlaylistManager");
	}
	
	@Override
	public int onStartCommand(Intent intent, int receivedFlags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL_PROCESSING.equals(action)) {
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
		
		return super.onStartCommand(intent, receivedFlags, startId);
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent result = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1588496254_6f2dca0ebe_PlaylistManager.class);
		result.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist. An intent without this
		// extra gets the one-day default instead.
		result.putExtra(EXTRA_PLAYLIST_MAX_AGE_MILLIS, 0L);
		
		return result;
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored yet. The stored string must be a PlaylistStatus name,
	 * since valueOf throws IllegalArgumentException otherwise, so renaming a constant makes older
	 * stored values unreadable.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				String statusName = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(statusName);
			}
		}
		
		return result;
	}
	
	public static String getPackagePrefix() {
		return PACKAGE_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// get the LocalBroadcastManager
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While saving, the loader field holds the loader that is writing the file, so it is not
		// cancelled here.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				// set status to LOADING, saving it to shared preferences
				setStatus(PlaylistStatus.LOADING);
				
				// try to get the filename of the playlist file to be loaded
				String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
				
				// try to get the maximum playlist age in milliseconds; if not set, use a default of 1 day
				long maxAgeMillis = intent.getLongExtra(EXTRA_PLAYLIST_MAX_AGE_MILLIS, 24L*60L*60L*1000L);
				
				// check if we got the filename
				if (filename != null && !"".equals(filename)) {
					// try to load playlist
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// check if processing was cancelled,
					// OR if the loader was cancelled,
					// OR if the expander was cancelled
					if (cancelled ||
							(loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						// Cancellation is checked before the result, so even a playlist that
						// loadPlaylist returned is dropped and reported as CANCELLED_LOADING.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					else if (playlist != null) {
						// if the playlist could be loaded, broadcast a BROADCAST_PLAYLIST_LOADED intent
						broadcastPlaylistLoaded(playlist, filename);
					}
					else {
						// if the playlist could not be loaded (e.g. because the playlist file was
						// not found), broadcast a BROADCAST_PLAYLIST_NOT_LOADED intent
						broadcastPlaylistNotLoaded(filename);
					}
				}
				else {
					// if the filename could not be got from the intent extra, we cannot load the playlist,
					// so set the status to ERROR_LOADING, and broadcast it
					setStatus(PlaylistStatus.ERROR_LOADING);
					// The filename is null or empty here. A null filename is left out of the error
					// broadcast.
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				// set status to EXPANDING, saving it to shared preferences
				setStatus(PlaylistStatus.EXPANDING);
				
				// try to get a reference to the current playlist
				Playlist playlist = currentPlaylist;
				
				// Stays null unless expand(...).build() returns a playlist, and null leads to
				// the ERROR_EXPANDING branch below.
				Playlist expandedPlaylist = null;
				
				if (playlist != null) {
					String playlistIdentifier = playlist.id;
					
					// try to get the resource IDs for the playlist tracks
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			
					// try to get the file name and determine whether the playlist should be saved after extending
					String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
					// Saving after expanding needs the boolean extra set. savePlaylist still
					// rejects a null filename with ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// get a PlaylistExpander instance
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								// read the different string arrays from XML resources
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// copy the source playlist's options to the expander
								expander.description = playlist.description;
								expander.repeatMode = playlist.repeatMode;
								expander.sortOrder = playlist.sortOrder;
								expander.shuffleMode = playlist.shuffleMode;
								
								// call PlaylistExpander.expand()
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// check if expanding was cancelled
					if (expander != null && expander.isCancelled()) {
						// Checked after expand, so a cancel that arrives mid-expansion discards
						// any playlist that was built.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistIdentifier);
						return;
					}
					// if the playlist could be expanded
					else if (expandedPlaylist != null) {
						// notify AudioService that the playlist has been expanded
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						// broadcast a BROADCAST_PLAYLIST_EXPANDED intent
						broadcastPlaylistExpanded(expandedPlaylist, expandedPlaylist.id);
					
						// if indicated, save playlist to file after extending
						if (saveAfterExpanding) {
							// Status then moves from EXPANDED to SAVING, then to SAVED or
							// ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						}
					}
					// if the playlist could not be expanded
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistIdentifier);
					}
				}
				else {
					// if the playlist could not be got, we cannot expand the playlist,
					// so set the status to ERROR_EXPANDING, and broadcast it
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// No playlist was loaded or set, so there is neither a filename nor an
					// identifier to report.
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				// set status to SAVING, saving it to shared preferences
				setStatus(PlaylistStatus.SAVING);
				
				// try to get the playlist file name
				String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
				
				// try to get a reference to the current playlist
				Playlist playlist = currentPlaylist;
				
				// save the playlist
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL_PROCESSING.equals(action)) {
				// nothing to do here
			}
		}
	}
	
	/**
	 * Returns null on cancel, stop, stale data, a missing file or an I/O error. Only a playlist
	 * marked FRESH is returned and passed to AudioService.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		
		// instantiate PlaylistLoader
		loader = new Playlist.PlaylistLoader();

		// load the playlist file into memory
		if (loader != null) {
			// Age is measured from the start of loading. Example: with a one-day limit
			// (86,400,000), a file stamped 25 hours earlier has an age of 90,000,000 and is STALE.
			// A timestamp later than the start gives a negative age, which also counts as stale. A
			// maxAgeMillis of 0 or less skips the check.
			try {
				// get the time the loading operation started
				long start = System.currentTimeMillis();
				
				// try to load the playlist data from file
				loader.load(this, filename);
				
				// if the loader was cancelled or stopped
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					// return null to indicate that the requested playlist was not loaded
					return result;
				}
				else {
					// measure the age against the time loading started
					// get the difference in milliseconds
					long ageMillis = start - loader.timestamp;
					
					// check if a maximum playlist age has been specified
					if (maxAgeMillis > 0L) {
						// if the age of the loaded playlist exceeds the maximum specified
						if (ageMillis < 0L || ageMillis > maxAgeMillis) {
							// set processing status
							setStatus(PlaylistStatus.STALE);
							
							// return null to indicate that the requested playlist was not loaded
							return result;
						}
					}
					
					// get a Playlist entity object containing the data loaded from file storage
					result = loader.getPlaylist(this);

					// set processing status
					setStatus(PlaylistStatus.FRESH);
					
					// notify the AudioService that the playlist is available
					AudioService.onPlaylistLoaded(result);
				}
			}
			catch (FileNotFoundException fnfex) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report NOT_FOUND separately from other I/O errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	/**
	 * A null playlist, or a null or empty filename, fails before any loader is created.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
			
		// set status to SAVING, saving status to shared preferences
		setStatus(PlaylistStatus.SAVING);
		
		// Storing this loader in the field is what lets onDestroy leave it running while status is
		// SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * broadcastError and broadcastPlaylistNotLoaded send the in-memory status, so call this before
	 * broadcasting.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		saveStatus(PREF_STATUS, status);
	}
	
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		// if the playlist has been loaded from file, broadcast a local broadcast intent with
		// the playlist's filename and identifier embedded as extras, so that they can be used
		// by the receiver
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// store the loaded playlist so that it can be used in expanding the playlist
			// (expansion will require a non-null playlist reference)
			currentPlaylist = playlist;
			
			// embed playlist file name and id in intent extras for use by the receiver
			intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_IDENTIFIER, playlist.id);
			
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	/**
	 * Sends whatever status loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
	 */
	private void broadcastPlaylistNotLoaded(String filename) {
		// if the playlist was not successfully loaded
		// (e.g. the file was not found or the stored data was older than maxAgeMillis)
		// broadcast a local broadcast intent with the status and filename embedded as extras,
		// so that they can be used by the receiver, e.g. for updating UI
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// embed processing status and playlist file name in intent extras for use by the receiver
		intent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
		intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist, String playlistIdentifier) {
		// if the playlist has been expanded with tracks from the given resources,
		// broadcast a local broadcast intent with the playlist's identifier that can be used by the receiver,
		// e.g. for updating UI
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// store the expanded playlist so that it can be used in saving
			currentPlaylist = playlist;
			
			// embed playlist identifier in intent extras for use by the receiver
			intent.putExtra(EXTRA_PLAYLIST_IDENTIFIER, playlistIdentifier);
			
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		// if the playlist was successfully saved to file
		// broadcast a local broadcast intent with the playlist's filename embedded as an extra,
		// so that it can be used by the receiver, e.g. for updating UI
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// embed playlist file name in intent extras for use by the receiver
		intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistIdentifier) {
		// if processing the playlist failed or was cancelled,
		// broadcast a local broadcast intent with the status and, if available, the filename
		// and playlist identifier embedded as extras, so that they can be used by the receiver
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// status starts as UNKNOWN and setStatus is only given constants, so name() always has a
		// value here.
		intent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		}
		if (playlistIdentifier != null) {
			intent.putExtra(EXTRA_PLAYLIST_IDENTIFIER, playlistIdentifier);
		}
		
		broadcastManager.sendBroadcast(intent);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				
				// commit() writes synchronously, so the new value is readable through readStatus
				// as soon as setStatus returns.
				editor.commit();
			}
		}
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * These helpers read the stored status, not the field, so they work from any component without
	 * a reference to this service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
}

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
 * A service that loads, expands and saves playlists and broadcasts the results.
 */
public class Audioplayer_1588496250_37129f5bef_PlaylistManager extends IntentService {
	// Service commands
	private static final String ACTION_LOAD = "com.telvenex.cintarasul.Audioplayer_1588496250_37129f5bef.PlaylistManager.action.LOAD";
	/**
	 * Handled in onStartCommand, on the main thread, so it takes effect while earlier intents are
	 * still being worked on. onHandleIntent ignores it.
	 */
	private static final String ACTION_CANCEL = "com.telvenex.cintarasul.Audioplayer_1588496250_37129f5bef.PlaylistManager.action.CANCEL";
	private static final String ACTION_EXPAND = "com.telvenex.cintarasul.Audioplayer_1588496250_37129f5bef.PlaylistManager.action.EXPAND";

	// Service broadcast actions
	public static final String BROADCAST_PLAYLIST_LOADED = "com.telvenex.cintarasul.Audioplayer_1588496250_37129f5bef.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * Package-visible so other classes can start a save. The file name goes in EXTRA_FILENAME, and
	 * the playlist comes from setLoadedPlaylist or from the last load or expansion.
	 */
	static final String ACTION_SAVE = "com.telvenex.cintarasul.Audioplayer_1588496250_37129f5bef.PlaylistManager.action.SAVE";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.telvenex.cintarasul.Audioplayer_1588496250_37129f5bef.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.telvenex.cintarasul.Audioplayer_1588496250_37129f5bef.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.telvenex.cintarasul.Audioplayer_1588496250_37129f5bef.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.telvenex.cintarasul.Audioplayer_1588496250_37129f5bef.PlaylistManager.broadcast.ERROR";

	// Service extras
	static final String EXTRA_FILENAME = "com.telvenex.cintarasul.PlaylistManager.extra.FILENAME";
	/**
	 * If the intent lacks this extra, onHandleIntent uses 86400000 ms (24 hours). Zero or a
	 * negative value turns the age check off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Service extras for error broadcasts
	private static final String EXTRA_STATUS = "com.telvenex.cintarasul.PlaylistManager.extra.STATUS";

	// Shared preferences (used for status persistence)
	private static final String APP_PREFS = "com.telvenex.cintarasul.Audioplayer_1588496250_37129f5bef.PlaylistManager";
	/**
	 * Holds a PlaylistStatus.name(). readStatus passes the value to valueOf, so only enum constant
	 * names may be stored under this key.
	 */
	private static final String STATUS_KEY = "STATUS";

	// The playlist loaded or saved by the service
	private volatile Playlist.PlaylistLoader playlistFile;

	// The playlist expanded by the service
	private volatile Playlist.PlaylistExpander playlistExpander;

	// The current loading / saving status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// The local broadcast manager for sending broadcasts
	private LocalBroadcastManager broadcastManager;

	// Set when the service is cancelled
	private volatile boolean cancelled;

	// The playlist last loaded or expanded, kept for later expanding and saving
	private static Playlist loadedPlaylist;

	/**
	 * The name labels the IntentService worker thread. Intents are handled there one at a time, in
	 * arrival order.
	 */
	public Audioplayer_1588496250_37129f5bef_PlaylistManager() {
		super("Audioplayer_1588496250_37129f5bef_PlaylistManager");
	}

	// Creates a new intent to load a playlist from the specified filename
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588496250_37129f5bef_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of zero accepts the playlist file regardless of its age
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is stale, missing or unreadable, setting STALE, NOT_FOUND or
	 * ERROR_LOADING. Example: with a limit of 86400000 ms, a file stamped 25 hours before the load
	 * start has an age of 90000000 ms and is STALE. A timestamp after the load start gives a
	 * negative age and is also STALE.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
		// Instantiate the playlist loader
		playlistFile = new Playlist.PlaylistLoader();

		// If a PlaylistLoader was instantiated load the playlist from the file
		Playlist p = null;
		if (playlistFile != null) {
			try {
				// Get timestamp of file load start
				final long fileLoadStart = System.currentTimeMillis();

				// Load the playlist file
				playlistFile.load(this, filename);

				// Make sure the playlist loading was not cancelled
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					// Find the age of the playlist file in msecs
					final long fileLoadAge = fileLoadStart - playlistFile.timestamp;

					// A positive maximum age rejects playlist files that are too old
					if (maxAgeMilliSecs > 0 && (fileLoadAge < 0 || fileLoadAge > maxAgeMilliSecs)) {
						// Set the playlist status accordingly and return without a playlist
						setStatus(PlaylistStatus.STALE);
						return p;
					}

					// Return the loaded playlist
					p = playlistFile.getPlaylist(this);

					// Update the loading status
					setStatus(PlaylistStatus.FRESH);

					// Notify the audio service of the loaded playlist
					AudioService.onPlaylistLoaded(p);
				}
				if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// A cancelled or failed load also returns here, with p still null and the status
				// left as it was if cancelled.
				return p;
			} catch (final FileNotFoundException ex) {
				// This catch must stay before the IOException catch, because FileNotFoundException
				// is a subclass of IOException. Otherwise NOT_FOUND would never be set.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		// Return the loaded playlist (or null if it couldn't be loaded)
		return p;
	}

	// Returns the current playlist loading status
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		// UNKNOWN is returned while nothing has been persisted. This reads the preferences rather
		// than the field, so it works from other components without a service instance.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_KEY)) {
				status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	// Returns the prefix of the playlist manager's action names
	public static String getPrefix() {
		// Matches the start of the ACTION_ and BROADCAST_ names only. The EXTRA_ names use a
		// shorter prefix.
		return "com.telvenex.cintarasul.Audioplayer_1588496250_37129f5bef.PlaylistManager.";
	}

	// Sets the playlist to be expanded and / or saved
	static void setLoadedPlaylist(final Playlist playlist) {
		// This field is static, so it outlives service instances. ACTION_EXPAND and ACTION_SAVE
		// act on whatever was stored last, whether here or by a load or expansion.
		loadedPlaylist = playlist;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null playlist, or a null or empty file name, skips straight to ERROR_SAVING and the
		// error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			// Update the saving status
			setStatus(PlaylistStatus.SAVING);

			// Instantiate a playlist saver 
			playlistFile = new Playlist.PlaylistLoader(playlist);

			// If instantiation failed give up without reporting
			if (playlistFile == null) {
				return;
			}

			try {
				// Save the playlist to the file
				playlistFile.save(this, filename);

				// Update the playlist persistance status and broadcast the fact
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				// Returning here keeps a successful save from falling through to the error report.
				return;
			} catch (final IOException ex) {
				ex.printStackTrace();
			}
		}

		// The playlist could not be saved
		setStatus(PlaylistStatus.ERROR_SAVING);
		// broadcastError reads the status field, so the status must be set before this call.
		broadcastError(filename, null);
	}

	private void setStatus(final PlaylistStatus newStatus) {
		status = newStatus;
		// The status is persisted as well, because readStatus and the isExpanding, isLoading and
		// isSaving checks read the preferences, not this field.
		saveStatus(STATUS_KEY, newStatus);
	}

	private void broadcastPlaylistSaved(final String filename) {
		// Broadcast that the playlist was saved
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	// Persists a status under the given key
	private void saveStatus(final String key, final PlaylistStatus status) {
		// Save the playlist status
		SharedPreferences prefs = null;
		prefs = getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				// commit writes synchronously, so the stored status is current before the worker
				// moves on. Its boolean result is ignored.
				prefsEditor.commit();
			}
		}
	}

	private void broadcastError(final String playlistFileName, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This carries whatever status is current, so every caller sets the status first.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (playlistFileName != null) {
			intent.putExtra(EXTRA_FILENAME, playlistFileName);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	// Returns true if the service is currently expanding a playlist
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	// Returns true if the service is currently loading or expanding a playlist
	static boolean isLoading(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING counts as both loading and saving. An expansion can also end in a save.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	// Returns true if the service is currently saving or expanding a playlist
	static boolean isSaving(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Instantiate the local broadcast manager
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Stop the playlist loader if it is running
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				if (playlistFile.isPending() || playlistFile.isRunning()) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		// Stop the playlist expander if it is running
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			// The status becomes LOADING before the file name is checked, so an empty name passes
			// through LOADING to ERROR_LOADING.
			if (ACTION_LOAD.equals(action)) {
				// Update the loading status
				setStatus(PlaylistStatus.LOADING);

				// Get the filename of the playlist file to load
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Get the maximum acceptable age of the playlist file
				final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

				// Check if a valid filename was received
				if (filename == null || "".equals(filename)) {
					// Update the status to reflect the load error
					setStatus(PlaylistStatus.ERROR_LOADING);

					// Inform the UI that the playlist loading failed
					broadcastError(filename, null);
				} else {
					// Load the playlist from the file
					final Playlist playlist = loadPlaylist(filename, maxAgeMs);

					// If neither the service, the loader nor the expander was cancelled
					if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
						// Check if a playlist was loaded
						if (playlist != null) {
							// Broadcast the playlist
							if (playlist != null) {
								// Broadcast the loaded playlist
								final Intent newIntent = new Intent();
								newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								newIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// Only a load that succeeded and was not cancelled replaces the
								// playlist used by later expand and save requests.
								loadedPlaylist = playlist;

								newIntent.putExtra(EXTRA_FILENAME, filename);
								newIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(newIntent);
							}
						} else {
							// Report that the playlist could not be loaded
							final Intent newIntent = new Intent();
							newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is STALE, NOT_FOUND or ERROR_LOADING. It is also
							// ERROR_LOADING if the loader failed without throwing.
							newIntent.putExtra(EXTRA_STATUS, status.name());
							newIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(newIntent);
						}
					} else {
						// Update the status to reflect the load cancellation
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						// This overrides a FRESH status set by loadPlaylist, even though the audio
						// service may already have been given the playlist.
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Update the expanding status
				setStatus(PlaylistStatus.EXPANDING);

				// Get the last received playlist
				final Playlist playlist = loadedPlaylist;

				// Check if a playlist was received
				if (playlist != null) {
					// Extract the necessary information from the intent
					final String playlistId = playlist.id;
					// All four array IDs must be supplied. The default of 0 names no resource, so
					// getStringArray would throw Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty file name turns saving off. A missing file name leaves saving on,
					// and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					// Initialize the playlist object that will receive the expanded playlist
					Playlist expandedPlaylist = null;

					// Check if the service was cancelled
					if (cancelled) {
						// Set the playlist status to indicate that the expansion was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// Broadcast the expansion failure
						broadcastError(null, playlist.id);
						return;
					} else {
						// Init a playlist expander if a playlist has been received
						if (playlist != null) {
							// Get the Resources object
							final Resources resources = getResources();
							if (resources != null) {
								// Instantiate the playlist expander
								playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

								if (playlistExpander != null) {
									// Get the lookup data arrays
									final String[] files = resources.getStringArray(filesResId);
									final String[] titles = resources.getStringArray(titlesResId);
									final String[] descriptions = resources.getStringArray(descriptionsResId);
									final String[] trackTypes = resources.getStringArray(trackTypesResId);

									// Map the current playlist attributes to the expander
									playlistExpander.creator = playlist.creator;
									playlistExpander.info = playlist.info;
									playlistExpander.annotation = playlist.annotation;
									playlistExpander.image = playlist.image;

									// Expand the playlist and get the result
									expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}

					// Check if the playlist expansion was cancelled
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// Set the playlist status to indicate that the expansion was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// Broadcast the expansion cancellation
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// Set the expanded status
						setStatus(PlaylistStatus.EXPANDED);

						// Notify the audio service of the expanded playlist
						AudioService.onPlaylistExpanded(expandedPlaylist);

						// Broadcast the expanded playlist ID
						if (expandedPlaylist != null) {
							// The expanded playlist replaces the stored one, so a later
							// ACTION_SAVE writes the expanded version.
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Store the playlist
							loadedPlaylist = expandedPlaylist;

							// Extract the playlist ID
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}

						// Save the playlist if instructed by the caller
						if (saveAfterExpanding) {
							// savePlaylist moves the status from EXPANDED to SAVING, then to SAVED
							// or ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);	
						}
					} else {
						// Set the playlist status to indicate that the expansion failed
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						// Broadcast the expansion error
						broadcastError(null, playlistId);
					}
				} else {
					// Set the playlist status to indicate that the expansion failed because no playlist was received
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					// Broadcast the expansion error
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Update the saving status
				setStatus(PlaylistStatus.SAVING);

				// Get the playlist filename
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Get the last received playlist
				final Playlist playlist = loadedPlaylist;

				// Save the playlist
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// No-op, cancellation is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread when the intent arrives, before it is queued, so a
			// running load or expansion is stopped without waiting for the worker. The cancelled
			// flag is never cleared, so later loads and expansions on this instance report
			// cancellation.
			if (ACTION_CANCEL.equals(action)) {
				// Indicate that this service has been cancelled
				cancelled = true;

				// Cancel the playlist load
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				// Cancel the expansion
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				// End the service
				stopSelf();
			}
		}

		// The CANCEL intent is still passed on and queued, which is why onHandleIntent has a no-op
		// branch for it.
		return super.onStartCommand(intent, flags, startId);
	}
}

/*
 * Handles load, expand and save requests one at a time on the IntentService worker thread,
 * reporting each outcome as a broadcast with its own action. setStatus keeps the status both in a
 * volatile field and in private shared preferences, so the static helpers such as
 * isLoadingOrExpanding answer from any context, even with no service running. A successful load or
 * expand stores its playlist in the static currentPlaylist, which later expand and save intents
 * read, so a load has to come first. A cancel intent is caught in onStartCommand on the main
 * thread; it sets a flag and cancels the active loader or expander, and onHandleIntent checks both
 * after the work returns.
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
 * An {@link IntentService} subclass for loading, expanding and saving
 * playlists on a separate handler thread. The results are sent as local
 * broadcasts.
 * <p>
 * When the service is destroyed, pending or running loading is cancelled
 * unless a playlist is being saved, and pending or running expanding is
 * cancelled.
 * <p>
 * To cancel loading and expanding, send an {@link Intent} with the cancel
 * action; this also stops the service.
 */
public class Audioplayer_1588496250_e1ac55fff2_PlaylistManager extends IntentService {
	
	/**
	 * Request actions handled in onHandleIntent; CANCEL is acted on in onStartCommand and then
	 * ignored by onHandleIntent.
	 */
	private static final String ACTION_LOAD =
			"com.telvenex.cintarasul.Audioplayer_1588496250_e1ac55fff2.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND =
			"com.telvenex.cintarasul.Audioplayer_1588496250_e1ac55fff2.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE =
			"com.telvenex.cintarasul.Audioplayer_1588496250_e1ac55fff2.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			"com.telvenex.cintarasul.Audioplayer_1588496250_e1ac55fff2.PlaylistManager.action.CANCEL";
	/**
	 * Broadcast actions; each broadcast also gets CATEGORY_DEFAULT, and ERROR and NOT_LOADED carry
	 * the status name so a receiver can tell the failure apart.
	 */
	private static final String ACTION_LOADED =
			"com.telvenex.cintarasul.Audioplayer_1588496250_e1ac55fff2.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_NOT_LOADED =
			"com.telvenex.cintarasul.Audioplayer_1588496250_e1ac55fff2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_EXPANDED =
			"com.telvenex.cintarasul.Audioplayer_1588496250_e1ac55fff2.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_SAVED =
			"com.telvenex.cintarasul.Audioplayer_1588496250_e1ac55fff2.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR =
			"com.telvenex.cintarasul.Audioplayer_1588496250_e1ac55fff2.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Extra keys used both in request intents and in the outgoing broadcasts; FILENAME travels in
	 * both directions.
	 */
	private static final String EXTRA_FILENAME =
			"com.telvenex.cintarasul.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID =
			"com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS =
			"com.telvenex.cintarasul.PlaylistManager.extra.STATUS";	
	private static final String EXTRA_PLAYLIST_ID =
			"com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while
	 * onHandleIntent writes it on the worker thread. setStatus also persists it so that readStatus
	 * can see it without an instance.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Holds whichever loader ran last, for a load or a save; onDestroy and the cancel action act
	 * on that one.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Static, so it outlives each service instance. Load and expand set it, and setCurrentPlaylist
	 * can replace it. Expand and save read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Kept after an expansion ends, so its cancelled state is still visible to later checks on
	 * this instance.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Assigned in onCreate, which runs before any intent is handled, so every broadcast helper can
	 * use it.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set on the main thread by the cancel action and read on the worker thread. Nothing resets it
	 * on this instance.
	 */
	private volatile boolean cancelled;

	/**
	 * The status starts as UNKNOWN in memory only. The preferences keep whatever value was last
	 * written.
	 */
	public Audioplayer_1588496250_e1ac55fff2_PlaylistManager() {
		super("Audioplayer_1588496250_e1ac55fff2_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	/**
	 * A max age of 0 skips the age check, so the file loads regardless of age. A load intent
	 * without this extra defaults to one day instead.
	 */
	static Intent createLoadIntent(Context context,
			String playlistFilename) {
		// Explicit component intent, so only this service receives it.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588496250_e1ac55fff2_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * This method loads a playlist from a playlist filename, unless the file
	 * is stale.
	 * 
	 * @param playlistFilename The name of the playlist file
	 * 
	 * @param maxAgeMilliSecs The maximum age, in milliseconds, since the
	 * playlist was saved to a file before it is considered "too old"; i.e. a
	 * stale, uncurrent playlist. If the age of the file is found to exceed this
	 * value in milliseconds, then the status is set to
	 * {@link PlaylistStatus#STALE} and null is returned. Pass in a parameter
	 * value of or less than 0 to skip checking the age of the file and load the
	 * playlist regardless of its age.
	 * 
	 * @return The loaded {@link Playlist} object, or null if the file is stale,
	 * loading was cancelled or an error occurred
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMilliSecs) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so age is measured from the start of the load.
				// With a one-day limit, a file saved exactly one day earlier is still accepted
				// because the test uses <=.
				long now = System.currentTimeMillis();
				loader.load(this, playlistFilename);
				// A loader that was cancelled or failed without throwing leaves the status at
				// LOADING (ERROR_LOADING if it failed) and returns null.
				if (!loader.isCancelled()
						&& !loader.hasFailed()) {
					// This is the file's age. A negative age, meaning a saved time later than now,
					// counts as stale unless the check is skipped.
					long age = now - loader.timestamp;
					if (maxAgeMilliSecs <= 0
							|| (age >= 0
							&& age <= maxAgeMilliSecs)) {
						// FRESH is set and AudioService told before onHandleIntent sends the
						// loaded broadcast, so receivers find the status already updated.
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						// Playlist is too stale, return null
						setStatus(PlaylistStatus.STALE);
					}
				}
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This catch must come before the IOException catch, which would otherwise absorb
				// the not-found case.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the last persisted status, so it works from any context. The preference file name must
	 * match the one in putStatusPref. valueOf throws IllegalArgumentException if the stored name
	 * is no longer an enum constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Default returned when the preference file holds no STATUS entry yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPref =
				context.getSharedPreferences(
						"com.telvenex.cintarasul.Audioplayer_1588496250_e1ac55fff2.PlaylistManager",
						Context.MODE_PRIVATE);
		if (sharedPref != null) {
			// Because contains is checked first, the getString default is never the value used; a
			// stored name is always passed to valueOf.
			if (sharedPref.contains("STATUS")) {
				status =
						PlaylistStatus.valueOf(sharedPref.getString(
								"STATUS",
								PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * This is the preference file name used for the status, with a trailing dot.
	 */
	public static String getPrefix() {
		return "com.telvenex.cintarasul.Audioplayer_1588496250_e1ac55fff2.PlaylistManager.";
	}

	/**
	 * Replaces the playlist that the next expand or save intent will use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Updates memory and preferences together, so instance readers and static readers agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// The key must be "STATUS" for readStatus to find it.
		putStatusPref("STATUS", this.status);
	}

	private void putStatusPref(String key, PlaylistStatus status) {
		SharedPreferences sharedPref =
				getSharedPreferences(
						"com.telvenex.cintarasul.Audioplayer_1588496250_e1ac55fff2.PlaylistManager",
						Context.MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously on the calling thread, so the new status is on
				// disk before the next step runs.
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * A null or empty filename, a null playlist, or an IOException all end in ERROR_SAVING plus an
	 * error broadcast. Only success returns early.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// For example a filename of "" or a null currentPlaylist skips straight to ERROR_SAVING
		// and an error broadcast without creating a loader.
		if (playlist != null
				&& filename != null
				&& !"".equals(filename)) {
			// SAVING is set before the save loader exists, so onDestroy leaves that loader
			// running.
			setStatus(PlaylistStatus.SAVING);
			// The loader field now refers to the save loader, replacing any earlier load loader
			// that cancel or onDestroy would have reached.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		// ERROR_SAVING is set first because broadcastError reads status; a null filename is simply
		// left out of the broadcast.
		broadcastError(filename, null);
	}

	/**
	 * Carries the current status name so receivers can tell which failure occurred. Null filename
	 * and id extras are omitted.
	 */
	private void broadcastError(String playlistFilename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Every caller sets the failing status before this runs, so the broadcast names that
		// status.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (playlistFilename != null) {
			intent.putExtra(EXTRA_FILENAME, playlistFilename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * These read the persisted status, so they report the last value written even after the
	 * service is gone; after a finished load the stored FRESH makes all three false.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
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
		// A running save is never cancelled on destroy. A pending or running expansion always is.
		if (status != PlaylistStatus.SAVING
				&& loader != null
				&& (loader.isPending()
				|| loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null
				&& (expander.isPending()
				|| expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored and nothing is broadcast.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before validation, so isLoadingOrExpanding reports true
				// from the start.
				setStatus(PlaylistStatus.LOADING);
				final String playlistFilename =
						intent.getStringExtra(EXTRA_FILENAME);
				// Missing extra means a one-day limit; createLoadIntent always sends 0, which
				// disables the age check in loadPlaylist.
				final long maxAgeMilliSecs =
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (DateUtils.DAY_IN_MILLIS));
				Playlist playlist = null;
				if (playlistFilename == null
						|| "".equals(playlistFilename)) {
						setStatus(PlaylistStatus.ERROR_LOADING);
						broadcastError(
								playlistFilename,
								null);
						return;
				} else {
					playlist = loadPlaylist(playlistFilename,
							maxAgeMilliSecs);
					// Loading runs synchronously on this thread, so a cancel that arrived
					// meanwhile is only noticed here.
					if (cancelled) {
						// Loading finished, but it has been cancelled, so bail
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(
								playlistFilename,
								null);
						return;
					} else if ((loader != null
							&& loader.isCancelled())
							|| (expander != null
							&& expander.isCancelled())) {
						// Loading had been cancelled, so bail
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(
								playlistFilename,
								null);
						return;
					} else if (playlist != null) {
						if (playlist != null) {
							// Notify the receiver that the playlist has been
							// loaded
							Intent broadcast = new Intent();
							broadcast.setAction(ACTION_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							// Keep the "current playlist" in a static field so
							// it's easy to get through getCurrentPlaylist()
							currentPlaylist = playlist;

							broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
							// Receivers get the playlist id and can fetch the playlist itself
							// through getCurrentPlaylist.
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}							
					} else {
						// If playlist is null, notify the receiver that the
						// playlist has *not* been loaded, and pass back the
						// status for why it is null
						Intent broadcast = new Intent();
						// status here is whatever loadPlaylist left, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcast.setAction(ACTION_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			} else if ((ACTION_EXPAND).equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The current playlist is the one to expand upon
				String playlistId = "";
				Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist != null) {
					playlistId = sourcePlaylist.id;
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(
							null,
							null);
					return;
				}
				
				// Extract extras from the intent object
				final int filesResourceId =
						intent.getIntExtra(
								EXTRA_FILES_RES_ID,
								0);
				final int titlesResourceId =
						intent.getIntExtra(
								EXTRA_TITLES_RES_ID,
								0);
				final int descriptionsResourceId =
						intent.getIntExtra(
								EXTRA_DESCRIPTIONS_RES_ID,
								0);
				final int trackTypesResourceId =
						intent.getIntExtra(
								EXTRA_TRACK_TYPES_RES_ID,
								0);

				final String playlistFilename =
						intent.getStringExtra(EXTRA_FILENAME);

				// A null filename passes this test, and savePlaylist then rejects it with
				// ERROR_SAVING.
				final boolean saveAfterExpanding =
						!"".equals(playlistFilename)
						&& intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING,
								false);

				Playlist playlist = null;
				// The cancel flag is checked only before expanding starts.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(
							null,
							sourcePlaylist.id);
					return;
				} else if (sourcePlaylist == null) {
					// The current playlist was not found or not loaded, so
					// return a null result
					playlist = null;
				} else {
					// The current playlist was found, so try expanding it
					Resources resources = this.getResources();
					if (resources != null) {
						// A new expander per intent replaces the previous one, so cancel and
						// onDestroy reach only the latest.
						expander =
								new Playlist.PlaylistExpander(
									sourcePlaylist.id,
									sourcePlaylist.name);
					if (expander != null) {
							String[] filenames =
									resources.getStringArray(filesResourceId);
							String[] titles =
									resources.getStringArray(titlesResourceId);
							String[] descriptions =
									resources.getStringArray(descriptionsResourceId);
							String[] trackTypes =
									resources.getStringArray(trackTypesResourceId);
							// These values are copied from the source and carried over unchanged by build().
							// The result holds only the tracks from the resource arrays, not the source's.
							expander.accompanimentOffset = sourcePlaylist.accompanimentOffset;
							expander.numReciters = sourcePlaylist.numReciters;
							expander.numTracks = sourcePlaylist.numTracks;
							expander.options = sourcePlaylist.options;
							// The four arrays are passed in matching order: filenames, titles,
							// descriptions, track types.
							playlist = expander.expand(filenames, titles,
									descriptions, trackTypes).build();
						}
					}
				}

				// Checked after build because expander.cancel() can arrive from the main thread
				// while tracks are being added.
				if (expander != null
						&& expander.isCancelled()) {
					// Expanding had been cancelled, so bail
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(
							null,
							playlistId);
					return;
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded result.
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						// Notify the receiver that the playlist has been
						// expanded
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);

						// Keep the "current playlist" in a static field so
						// it's easy to get through getCurrentPlaylist()
						currentPlaylist = playlist;

						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
					// Saving follows the EXPANDED broadcast, so receivers see the expansion before
					// the saved or error result.
					if (saveAfterExpanding) {
						// playlistFilename may be null here; savePlaylist then ends in
						// ERROR_SAVING with an error broadcast.
						savePlaylist(playlist, playlistFilename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(
							null,
							playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is persisted before validation; savePlaylist sets ERROR_SAVING if no
				// playlist is loaded yet or the filename is missing or empty.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
						currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so cancelling takes effect without
	 * waiting behind the current work.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (Audioplayer_1588496250_e1ac55fff2_PlaylistManager.ACTION_CANCEL.equals(action)) {
				// The flag is set before the loader and expander are cancelled so the worker sees
				// it on its next check.
				cancelled = true;
				// Setting the state directly marks the loader cancelled; onHandleIntent checks
				// isCancelled after load returns.
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy. The cancel intent is still passed to super, and
				// onHandleIntent ignores its action.
				stopSelf();
			}
		}
		// super queues every intent, the cancel intent included, for onHandleIntent on the worker
		// thread.
		return super.onStartCommand(intent, flags, startId);
	}
}

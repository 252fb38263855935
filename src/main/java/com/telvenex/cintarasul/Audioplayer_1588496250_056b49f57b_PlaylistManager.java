/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step is recorded as a PlaylistStatus in private SharedPreferences, and each outcome is
 * announced with a local broadcast. LOAD reads a file through PlaylistLoader and keeps the result
 * in the static currentPlaylist. EXPAND builds a new playlist from that current playlist plus
 * string-array resources and may then save it, while SAVE writes the current playlist to a file,
 * so both depend on a prior LOAD or setCurrentPlaylist call. CANCEL is handled on the main thread
 * in onStartCommand, which flags the loader or expander the worker is using.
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

/**
 * IntentService that loads, expands and saves playlists on its worker thread
 * and reports the results through local broadcasts.
 */
public class Audioplayer_1588496250_056b49f57b_PlaylistManager extends
		IntentService {

	/**
	 * Static, so it outlives any one service instance: LOAD and EXPAND replace it, while EXPAND
	 * and SAVE read it as their input.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because the worker thread assigns it, and onStartCommand and onDestroy read it on
	 * the main thread to cancel a running load.
	 */
	private volatile PlaylistLoader playlistFile;

	private volatile PlaylistExpander expander;

	/**
	 * Mirrors the last value passed to setStatus; broadcasts read this field, while other
	 * components read the copy persisted in SharedPreferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set only by a CANCEL intent in onStartCommand and never reset, so it affects requests this
	 * instance handles afterwards.
	 */
	private volatile boolean cancelled;

	/**
	 * A max age of 0 makes loadPlaylist accept the file however old it is, unlike an intent
	 * without the extra, which onHandleIntent treats as one day.
	 */
	static Intent createLoadIntent(Context packageContext, String fileName) {
		Intent loadIntent = new Intent(
				"com.telvenex.cintarasul.Audioplayer_1588496250_056b49f57b.PlaylistManager.action.LOAD",
				null,
				packageContext,
				Audioplayer_1588496250_056b49f57b_PlaylistManager.class);
		loadIntent.putExtra(
				"com.telvenex.cintarasul.PlaylistManager.extra.FILENAME",
				fileName);
		loadIntent.putExtra(
				"com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS",
				0L);
		return loadIntent;
	}

	/**
	 * Returns null when the file is stale, missing, unreadable, cancelled or failed. In the
	 * cancelled case the status stays LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long playlistMaxAge) {
		Playlist playlist = null;

		playlistFile = new PlaylistLoader();
		if (playlistFile == null)
			return playlist;

		try {
			// The clock is read before loading, so the time spent loading is not counted in the
			// age.
			long start = System.currentTimeMillis();

			playlistFile.load(this, fileName);

			if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
				// Age of the loaded playlist data.
				long playlistAge = start - playlistFile.timestamp;

				// A non-positive max age turns the age check off; otherwise the age must be
				// between 0 and the max. For example, with a max of 86400000 and a timestamp one
				// hour before start, the age is 3600000 and the playlist is accepted; a timestamp
				// after start gives a negative age and STALE.
				if (playlistMaxAge <= 0
						|| (playlistAge >= 0 && playlistAge <= playlistMaxAge)) {

					playlist = playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);

					// Tell AudioService that the playlist has been loaded.
					AudioService.onPlaylistLoaded(playlist);

				} else {

					// The playlist is too old to be used.
					setStatus(PlaylistStatus.STALE);
				}
			}
			if (playlistFile.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {

			setStatus(PlaylistStatus.NOT_FOUND);

		} catch (IOException e) {
			e.printStackTrace();

			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * Reads the status persisted by writeStatus, so callers need only a context, not the service
	 * instance; without a stored value it returns UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences settings = context.getSharedPreferences(
				"com.telvenex.cintarasul.Audioplayer_1588496250_056b49f57b.PlaylistManager",
				Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS"))
			status = PlaylistStatus.valueOf(settings.getString(
					"STATUS",
					PlaylistStatus.UNKNOWN.name()));
		return status;

	}

	/**
	 * Returns the prefix used for the action strings of this service.
	 * 
	 * @return A String with the action prefix to be used.
	 */
	public static String getActionPrefix() {
		return "com.telvenex.cintarasul.Audioplayer_1588496250_056b49f57b.PlaylistManager.";
	}

	/**
	 * Lets callers supply the playlist that EXPAND and SAVE work on, without going through LOAD.
	 */
	static void setCurrentPlaylist(Playlist current) {
		currentPlaylist = current;
	}

	public Audioplayer_1588496250_056b49f57b_PlaylistManager() {
		super("Audioplayer_1588496250_056b49f57b_PlaylistManager");

	}

	/*
	 * Writes a playlist to the specified file.
	 * 
	 * @param Playlist object
	 * 
	 * @param String Name of file to save playlist to
	 */
	private void savePlaylist(Playlist playlist, String fileName) {

		// A rejected save still broadcasts ERROR, with no filename extra when fileName is null.
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}

		// Set again here because the EXPAND path reaches this method without passing through the
		// SAVE branch.
		setStatus(PlaylistStatus.SAVING);

		playlistFile = new PlaylistLoader(playlist);
		if (playlistFile == null)
			return;
		try {
			playlistFile.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);

			broadcastPlaylistSaved(fileName);

		} catch (IOException e) {
			e.printStackTrace();

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}

	}

	/**
	 * Both the field and the preference are updated, so broadcasts from this instance and static
	 * readers see the same value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		writeStatus(
				"STATUS",
				newStatus);
	}

	private void broadcastError(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.telvenex.cintarasul.Audioplayer_1588496250_056b49f57b.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The STATUS extra carries the status set just before this call, which tells receivers why
		// the request failed.
		broadcastIntent.putExtra(
				"com.telvenex.cintarasul.PlaylistManager.extra.STATUS",
				status.name());
		if (fileName != null) {
			broadcastIntent.putExtra(
					"com.telvenex.cintarasul.PlaylistManager.extra.FILENAME",
					fileName);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(
					"com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);

	}

	private void broadcastPlaylistSaved(String fileName) {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.telvenex.cintarasul.Audioplayer_1588496250_056b49f57b.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(
				"com.telvenex.cintarasul.PlaylistManager.extra.FILENAME",
				fileName);
		broadcastManager.sendBroadcast(broadcastIntent);

	}

	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(
				"com.telvenex.cintarasul.Audioplayer_1588496250_056b49f57b.PlaylistManager",
				Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(
						key,
						status.name());
				// commit writes synchronously, so once setStatus returns, readStatus on any thread
				// sees the new value.
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * An expansion also counts as loading for callers.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * An expansion counts as saving too, since it may end with a save.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Must be set before any request is handled, because every broadcast method uses it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; only a running or pending load is marked
		// cancelled.
		if (this.status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())){
			playlistFile.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Process incoming requests to load, save, or expand a playlist. The
	 * IntentService class executes calls to this method on a single worker
	 * thread, one request at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.telvenex.cintarasul.Audioplayer_1588496250_056b49f57b.PlaylistManager.action.LOAD".equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				final String fileName = intent.getStringExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME");
				// Without the extra, a cached file older than one day is treated as STALE.
				final long playlistMaxAge = intent.getLongExtra(
						"com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS",
						DateUtils.DAY_IN_MILLIS);

				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}

				Playlist playlist = loadPlaylist(
						fileName,
						playlistMaxAge);
				// Checked after loadPlaylist returns, so a cancel from onStartCommand during the
				// load overrides whatever status loadPlaylist set.
				if (cancelled ||
						(playlistFile != null && playlistFile.isCancelled())
						|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}

				// STATUS carries whatever loadPlaylist left behind: STALE, NOT_FOUND or
				// ERROR_LOADING (also if the loader failed). A cancelled load has already returned above.
				if (playlist == null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction("com.telvenex.cintarasul.Audioplayer_1588496250_056b49f57b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(
							"com.telvenex.cintarasul.PlaylistManager.extra.STATUS",
							status.name());
					broadcastIntent.putExtra(
							"com.telvenex.cintarasul.PlaylistManager.extra.FILENAME",
							fileName);
					broadcastManager.sendBroadcast(broadcastIntent);

					return;
				}

				if (playlist != null) {

					Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction("com.telvenex.cintarasul.Audioplayer_1588496250_056b49f57b.PlaylistManager.broadcast.PLAYLIST_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Keep track of the current playlist
					currentPlaylist = playlist;

					broadcastIntent.putExtra(
							"com.telvenex.cintarasul.PlaylistManager.extra.FILENAME",
							fileName);
					broadcastIntent.putExtra(
							"com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID",
							playlist.id);

					broadcastManager.sendBroadcast(broadcastIntent);
				}

				return;
			} else if ("com.telvenex.cintarasul.Audioplayer_1588496250_056b49f57b.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expand a playlist.
				Playlist expandedPlaylist = null;

				if (currentPlaylist != null) {

					// The id is taken before expansion because currentPlaylist is replaced by the
					// expanded playlist further down.
					final String playlistId = currentPlaylist.id;

					// A missing resource-id extra yields 0, which is then passed straight to
					// getStringArray.
					final int filesResId = intent.getIntExtra(
							"com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID",
							0);
					final int titlesResId = intent.getIntExtra(
							"com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID",
							0);
					final int descriptionsResId = intent.getIntExtra(
							"com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0);
					final int trackTypesResId = intent.getIntExtra(
							"com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);

					final String fileName = intent
							.getStringExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty-string test, so with the flag set
					// savePlaylist is still called and rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(fileName)
							&& intent.getBooleanExtra(
									"com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false);

					// A cancel that arrived before this point stops the request before any
					// resources are read.
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else if (currentPlaylist != null) {
						// Load the playlist resources
						Resources resources = this.getResources();

						if (resources != null) {

							this.expander = new PlaylistExpander(
									currentPlaylist.id,
									currentPlaylist.location);

							if (this.expander != null) {
								final String[] files = resources
										.getStringArray(filesResId);
								final String[] titles = resources
										.getStringArray(titlesResId);
								final String[] descriptions = resources
										.getStringArray(descriptionsResId);
								final String[] trackTypes = resources
										.getStringArray(trackTypesResId);

								// The expander takes the title, annotation, creator and info of
								// the current playlist, so the expanded playlist keeps them.
								this.expander.title = currentPlaylist.title;
								this.expander.annotation = currentPlaylist.annotation;
								this.expander.creator = currentPlaylist.creator;
								this.expander.info = currentPlaylist.info;

								// Runs on the worker thread; a cancel from onStartCommand can stop
								// the expander while this call is running.
								expandedPlaylist = expander.expand(
										files,
										titles,
										descriptions,
										trackTypes).build();

							}

						}

					}

					// A cancelled expansion is reported as CANCELLED_EXPANDING even if expand
					// still returned a playlist.
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}

					// AudioService is notified and currentPlaylist replaced before any save, so a
					// following SAVE request writes the expanded playlist.
					if (expandedPlaylist != null) {

						setStatus(PlaylistStatus.EXPANDED);

						// Tell AudioService that the playlist has been expanded
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction("com.telvenex.cintarasul.Audioplayer_1588496250_056b49f57b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Keep track of the current playlist
							currentPlaylist = expandedPlaylist;

							broadcastIntent.putExtra(
									"com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID",
									expandedPlaylist.id);

							broadcastManager.sendBroadcast(broadcastIntent);
						}

						// The save runs only after the EXPANDED broadcast has been sent, and it
						// moves the status to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							// Save it.
							savePlaylist(
									expandedPlaylist,
									fileName);
						}

					} else {

						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, playlistId);
					}

				} else {

					// Without a current playlist there is nothing to expand, so the error
					// broadcast carries neither a filename nor a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);
				}

				return;
			} else if ("com.telvenex.cintarasul.Audioplayer_1588496250_056b49f57b.PlaylistManager.action.SAVE".equals(action)) {

				// The SAVING status is set before the filename is checked, so a missing filename
				// briefly shows SAVING before savePlaylist sets ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				final String fileName = intent.getStringExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME");

				savePlaylist(
						currentPlaylist,
						fileName);

				return;
			} else if ("com.telvenex.cintarasul.Audioplayer_1588496250_056b49f57b.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand.
			}

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null
				&& "com.telvenex.cintarasul.Audioplayer_1588496250_056b49f57b.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// The cancel is handled here on the main thread because onHandleIntent would only see
			// the intent after the running request has finished.
			cancelled = true;
			if (playlistFile != null) {
				playlistFile.state = PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Asks the service to stop once the cancel flags are set; onDestroy then cancels any
			// loader or expander still running or pending.
			stopSelf();
		}
		// The CANCEL intent is still queued by the superclass; its branch in onHandleIntent does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}

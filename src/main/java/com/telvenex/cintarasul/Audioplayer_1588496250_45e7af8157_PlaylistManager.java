/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading a playlist file,
 * expanding the current playlist from string-array resources, and saving it. Each job moves a
 * status through setStatus, which keeps it in a field and also commits it to shared preferences,
 * so the static readStatus helpers can report progress from any context. Results go out as
 * in-process broadcasts carrying the status name, file name or playlist id. The static current
 * playlist is the state shared between jobs: a load or an expand replaces it, and save and expand
 * read it. A cancel intent is handled on arrival in onStartCommand, not in the job queue.
 */
package com.telvenex.cintarasul;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588496250_45e7af8157_PlaylistManager extends IntentService {

	/**
	 * Action names, the broadcast names and PREFS_NAME begin with the getPrefix string; the extra
	 * keys below use a shorter prefix.
	 */
	public static final String LOAD_ACTION = "com.telvenex.cintarasul.Audioplayer_1588496250_45e7af8157.PlaylistManager.action.LOAD";
	public static final String EXPAND_ACTION = "com.telvenex.cintarasul.Audioplayer_1588496250_45e7af8157.PlaylistManager.action.EXPAND";
	public static final String SAVE_ACTION = "com.telvenex.cintarasul.Audioplayer_1588496250_45e7af8157.PlaylistManager.action.SAVE";
	public static final String CANCEL_ACTION = "com.telvenex.cintarasul.Audioplayer_1588496250_45e7af8157.PlaylistManager.action.CANCEL";

	public static final String FILENAME_EXTRA = "com.telvenex.cintarasul.PlaylistManager.extra.FILENAME";
	public static final String STATUS_EXTRA = "com.telvenex.cintarasul.PlaylistManager.extra.STATUS";
	public static final String MAX_AGE_MILLISECS_EXTRA = "com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String FILES_RES_ID_EXTRA = "com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID";
	public static final String TITLES_RES_ID_EXTRA = "com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID_EXTRA = "com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID_EXTRA = "com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String SAVE_AFTER_EXPAND_EXTRA = "com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String PLAYLIST_ID_EXTRA = "com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID";

	public static final String PLAYLIST_LOADED_ACTION = "com.telvenex.cintarasul.Audioplayer_1588496250_45e7af8157.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_ACTION = "com.telvenex.cintarasul.Audioplayer_1588496250_45e7af8157.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED_ACTION = "com.telvenex.cintarasul.Audioplayer_1588496250_45e7af8157.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED_ACTION = "com.telvenex.cintarasul.Audioplayer_1588496250_45e7af8157.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	public static final String BROADCAST_ERROR_ACTION = "com.telvenex.cintarasul.Audioplayer_1588496250_45e7af8157.PlaylistManager.broadcast.ERROR";

	private static final String PREFS_NAME = "com.telvenex.cintarasul.Audioplayer_1588496250_45e7af8157.PlaylistManager";

	/**
	 * Set in onCreate, before any intent is handled; every broadcast below goes through it, so
	 * delivery stays inside this process.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * These fields are written by jobs on the worker thread and read by onStartCommand and
	 * onDestroy on the main thread, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives a single service instance; a later expand or save works on whatever a
	 * previous load or expand left here.
	 */
	private static Playlist currentPlaylist;

	public static String getPrefix() {
		return "com.telvenex.cintarasul.Audioplayer_1588496250_45e7af8157.PlaylistManager.";
	}

	/**
	 * Returns UNKNOWN until some job has stored a status; otherwise it parses the stored enum
	 * name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				ret = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return ret;
	}
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus contextStatus = readStatus(context);
		return contextStatus == PlaylistStatus.LOADING || contextStatus == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus contextStatus = readStatus(context);
		return contextStatus == PlaylistStatus.SAVING || contextStatus == PlaylistStatus.EXPANDING;
	}
	static Intent createLoadIntent(Context context, String fileName) {
		Intent ret = new Intent(LOAD_ACTION, null, context, Audioplayer_1588496250_45e7af8157_PlaylistManager.class);
		ret.putExtra(FILENAME_EXTRA, fileName);
		// A maximum age of zero makes loadPlaylist accept a playlist of any age, while a load
		// intent without this extra gets a one-day limit.
		ret.putExtra(MAX_AGE_MILLISECS_EXTRA, 0l);
		return ret;
	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
		
	public Audioplayer_1588496250_45e7af8157_PlaylistManager() {
		super("Audioplayer_1588496250_45e7af8157_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	@Override
	public void onDestroy() {
		// A save also keeps its playlist in the loader field, so the loader is left alone while
		// saving; a load in progress is marked cancelled by setting its state directly.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending() || loader.isRunning()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	/**
	 * Runs on the main thread as each intent arrives, so a cancel reaches a job that is already
	 * running on the worker thread instead of waiting behind it in the queue.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if (intent != null) {
	    	String action = intent.getAction();
	    	if (CANCEL_ACTION.equals(action)) {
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
	    // The cancel intent is still queued by the superclass, but onHandleIntent does nothing
	    // with it.
	    return super.onStartCommand(intent, flags, startId);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
		    if (LOAD_ACTION.equals(action)) {
		    	setStatus(PlaylistStatus.LOADING);
		    	String fileName = intent.getStringExtra(FILENAME_EXTRA);
		    	long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, DateUtils.DAY_IN_MILLIS);
		    	if (fileName == null || "".equals(fileName)) {
		    		setStatus(PlaylistStatus.ERROR_LOADING);
		    		broadcastError(fileName, null);
		    		return;
		    	}
		    	Playlist playlist = loadPlaylist(fileName, maxAge);
		    	// Cancellation wins even if a playlist came back, so a cancelled load never
		    	// becomes current.
		    	if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
		    		setStatus(PlaylistStatus.CANCELLED_LOADING);
		    		broadcastError(fileName, null);
		    	} else if (playlist != null) {
					broadcastLoaded(fileName, playlist);
		    	} else {
		    		Intent notLoadedIntent = new Intent();  
		    		notLoadedIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);  
		    		notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    		// Status gives the reason: STALE, NOT_FOUND or ERROR_LOADING, the last also
		    		// when the loader reports failure without an exception.
		    		notLoadedIntent.putExtra(STATUS_EXTRA, status.name());
		    		notLoadedIntent.putExtra(FILENAME_EXTRA, fileName);
		    		broadcastManager.sendBroadcast(notLoadedIntent);
		    	}
		    } else if(EXPAND_ACTION.equals(action)) {
		    	setStatus(PlaylistStatus.EXPANDING);
		    	Playlist playlist = null;
		    	// A local snapshot of the static field; broadcastExpanded later replaces the
		    	// static one, and this branch keeps working on the playlist it started with.
		    	Playlist currentPlaylist = Audioplayer_1588496250_45e7af8157_PlaylistManager.currentPlaylist;
		    	if (currentPlaylist != null) {
			    	String currentPlaylistId = currentPlaylist.id;
			    	int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);  // not saved
			    	int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);  // not saved
			    	int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);  // not saved
			    	int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);  // not saved
			    	String fileName = intent.getStringExtra(FILENAME_EXTRA);
			    	// An empty file name turns off saving after expansion; a null name with the
			    	// flag set reaches savePlaylist and ends as ERROR_SAVING.
			    	boolean saveAfterExpanding = "".equals(fileName) ? false : intent.getBooleanExtra(SAVE_AFTER_EXPAND_EXTRA, false);
			    	if (cancelled) {
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		broadcastError(null, currentPlaylist.id);
			    		return;
			    	} else if (currentPlaylist != null) {
				    	Resources resources = getResources();
				    	if (resources != null) {
				    		// The expander takes the id and name from the current playlist, and
				    		// the lines after it copy the display fields, so the expanded playlist
				    		// keeps them and adds the tracks from the four resource arrays.
				    		expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
				    		if (expander != null) {
				    			String[] files = resources.getStringArray(filesResId);
				    			String[] titles = resources.getStringArray(titlesResId);
				    			String[] descriptions = resources.getStringArray(descriptionsResId);
				    			String[] trackTypes = resources.getStringArray(trackTypesResId);
					    		expander.title = currentPlaylist.title;
					    		expander.subtitle = currentPlaylist.subtitle;
					    		expander.description = currentPlaylist.description;
					    		expander.category = currentPlaylist.category;
				    			playlist = expander.expand(files, titles, descriptions, trackTypes).build();
				    		}
				    	}
			    	}
			    	if (expander != null && expander.isCancelled()) {
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		broadcastError(null, currentPlaylistId);
			    	} else if (playlist != null) {
			    		setStatus(PlaylistStatus.EXPANDED);
			    		// AudioService receives the expanded playlist.
			    		// broadcastExpanded then makes it current.
			    		AudioService.onPlaylistExpanded(playlist);
						broadcastExpanded(playlist);
						// Saving happens only after the expanded broadcast, so receivers learn of
						// the expansion even if the save then fails.
						if (saveAfterExpanding) {
							savePlaylist(playlist, fileName);
						}
			    	} else {
			    		setStatus(PlaylistStatus.ERROR_EXPANDING);
			    		broadcastError(null, currentPlaylistId);
			    	}
		    	} else {
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, null);
		    	}
		    } else if (SAVE_ACTION.equals(action)) {
		    	setStatus(PlaylistStatus.SAVING);
		    	String fileName = intent.getStringExtra(FILENAME_EXTRA);
		    	// Saves the static current playlist; with no playlist loaded or expanded yet,
		    	// savePlaylist reports ERROR_SAVING.
		    	savePlaylist(currentPlaylist, fileName);
		    } else if (CANCEL_ACTION.equals(action)) {
		    	// handled in onStartCommand
		    }
		}
	}
	/**
	 * Returns null unless the playlist loaded and is fresh enough. Status ends as FRESH, STALE,
	 * NOT_FOUND or ERROR_LOADING, or stays LOADING if the loader was cancelled.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist ret = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so time spent reading the file does not count
				// toward the playlist's age.
				long start = System.currentTimeMillis(); 
				loader.load(this, fileName);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// For example, a playlist stamped two hours before start has age 7,200,000 ms,
					// within the one-day default of 86,400,000, and is FRESH. A stamp later than
					// start gives a negative age and is STALE unless the maximum age is zero or
					// less.
					long age = start - loader.timestamp;
					// a non-positive maximum age accepts a playlist of any age
					if (maxAge <= 0l || (age >= 0l && age <= maxAge)) {
						ret = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(ret);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				// Checked after the freshness test, so a failed load ends as ERROR_LOADING
				// whatever was set before.
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
		    	e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return ret;
	}
	/**
	 * Fails with ERROR_SAVING and an error broadcast when the playlist is null, the file name is
	 * null or empty, or writing throws IOException; only a completed write reports SAVED.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			try {
				setStatus(PlaylistStatus.SAVING);
				// Replaces the loader field with one wrapping the playlist to write, which is why
				// onDestroy spares the loader while the status is SAVING.
				loader = new Playlist.PlaylistLoader(playlist);
				if (loader != null) {
					loader.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(fileName);
					return;
				}
			} catch (IOException e) {
		    	e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * The field feeds the broadcasts of this instance; the stored copy is what readStatus sees
	 * from other code.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}
	
	/**
	 * The status name tells receivers which failure or cancellation happened; the file name and
	 * playlist id are added only when known.
	 */
	private void broadcastError(String fileName, String origPlaylistId) {
		Intent broadcast = new Intent();  
		broadcast.setAction(BROADCAST_ERROR_ACTION);  
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(STATUS_EXTRA, status.name());
		if (fileName != null) {
			broadcast.putExtra(FILENAME_EXTRA, fileName);
		}
		if (origPlaylistId != null) {
			broadcast.putExtra(PLAYLIST_ID_EXTRA, origPlaylistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
	private void broadcastLoaded(String fileName, Playlist playlist) {
		if (playlist != null) {
			Intent loadedIntent = new Intent();  
			loadedIntent.setAction(PLAYLIST_LOADED_ACTION);  
			loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The playlist becomes current before the broadcast is sent, so a receiver that calls
			// getCurrentPlaylist sees it.
			currentPlaylist = playlist;
			loadedIntent.putExtra(FILENAME_EXTRA, fileName);
			loadedIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
			broadcastManager.sendBroadcast(loadedIntent);
		}
	}
	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent expandedIntent = new Intent();  
			expandedIntent.setAction(PLAYLIST_EXPANDED_ACTION);  
			expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// As in broadcastLoaded, the playlist is made current before receivers are notified.
			currentPlaylist = playlist;
			expandedIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
			broadcastManager.sendBroadcast(expandedIntent);
		}
	}
	private void broadcastSaved(String fileName) {
		Intent broadcast = new Intent();  
		broadcast.setAction(PLAYLIST_SAVED_ACTION);  
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(FILENAME_EXTRA, fileName);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor edit = settings.edit();
			if (edit != null) {
				edit.putString(key, value.name());
				// commit writes synchronously on the calling thread, so the status is stored
				// before the following broadcast is sent.
				edit.commit();
			}
		}
	}
}

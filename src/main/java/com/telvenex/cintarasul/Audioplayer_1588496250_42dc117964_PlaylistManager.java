/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step goes through setStatus, which keeps
 * the status both in a field and in SharedPreferences, so other components can ask isBusy or
 * isLoading without binding to the service. The static lastPlaylist links the steps: a successful
 * load or expand stores it, and later EXPAND and SAVE requests read it. CANCEL is caught in
 * onStartCommand on the main thread, so it can flag the loader or expander while a queued job is
 * still running.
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

public class Audioplayer_1588496250_42dc117964_PlaylistManager extends IntentService {
	
	/**
	 * Action names and the preferences file name are built from this prefix, but the extras use
	 * EXTRA_PREFIX below, which lacks the class segment.
	 */
	private static final String PACKAGE_NAME = "com.telvenex.cintarasul.Audioplayer_1588496250_42dc117964";
	
	
	private static final String ACTION_PREFIX = PACKAGE_NAME + ".PlaylistManager.";
	
	public static final String ACTION_LOAD = PACKAGE_NAME + ".PlaylistManager.action.LOAD";
	
	public static final String ACTION_SAVE = PACKAGE_NAME + ".PlaylistManager.action.SAVE";
	
	public static final String ACTION_CANCEL = PACKAGE_NAME + ".PlaylistManager.action.CANCEL";
	
	public static final String ACTION_EXPAND = PACKAGE_NAME + ".PlaylistManager.action.EXPAND";
	
	public static final String ACTION_PLAYLIST_LOADED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	public static final String ACTION_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	public static final String ACTION_PLAYLIST_SAVED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	public static final String ACTION_PLAYLIST_EXPANDED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	public static final String ACTION_PLAYLIST_ERROR = PACKAGE_NAME + ".PlaylistManager.broadcast.ERROR";
	
	
	private static final String EXTRA_PREFIX = "com.telvenex.cintarasul.PlaylistManager.extra.";
	
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	
	/**
	 * Name of the preferences file that holds the persisted status under the key
	 * STATE_PREF_STATUS.
	 */
	private static final String STATE_PREFS_NAME = PACKAGE_NAME + ".PlaylistManager";
	
	
	private static final String STATE_PREF_STATUS = "STATUS";
	
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
	 * broadcastError copies its name into each error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set on the worker thread by loadPlaylist and savePlaylist, and read from the main thread by
	 * cancel handling and onDestroy.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	private volatile Playlist.PlaylistExpander expander;
	
	private volatile boolean cancelled;
	
	
	/**
	 * Static, so a playlist loaded by one service instance stays available to later EXPAND and
	 * SAVE requests after the service stops, for as long as the process lives.
	 */
	private static Playlist lastPlaylist;
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist (it requires maxAgeMillisecs >
	 * 0), so a file loaded through this intent is never reported STALE.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent load = new Intent(ACTION_LOAD, null, context, Audioplayer_1588496250_42dc117964_PlaylistManager.class);
		load.putExtra(EXTRA_FILENAME, filename);
		load.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return load;
	}

	public Audioplayer_1588496250_42dc117964_PlaylistManager() {
		super("Audioplayer_1588496250_42dc117964_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = android.support.v4.content.LocalBroadcastManager
				.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, final int flags, final int startId) {
		
		if(intent != null) {
			final String action = intent.getAction();
			
			// Caught here because onHandleIntent handles intents one after another, so a CANCEL
			// queued there would only run after the job it is meant to stop. The intent still goes
			// on to super.onStartCommand, and onHandleIntent then ignores it because no branch
			// matches.
			if(ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
				if(null != loader) {
					loader.state = 
							Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(null != expander) {
					expander.cancel();
				}
				
				stopSelf();
				
			}
			
			
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// During SAVING the loader field holds the saving loader, so it is left alone and an
		// in-progress save is not marked cancelled.
		if(!(PlaylistStatus.SAVING == status) && null != loader) {
			
			if(loader.isPending() || loader.isRunning()) {
				loader.state = 
						Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if(null != expander) {
			if(expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if(intent != null) {
			final String action = intent.getAction();
			
			if(ACTION_LOAD.equals(action)) {
				
				setStatus(PlaylistStatus.LOADING);
				
				
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				
				// With no extra, the maximum age defaults to one day.
				long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
										DateUtils.DAY_IN_MILLIS);
				
				if (null != filename && !"".equals(filename)) {
					
					Playlist playlist = loadPlaylist(filename, maxage);
					
					// Any of the three cancel signals turns the result into CANCELLED_LOADING,
					// even when a playlist came back. loadPlaylist may already have passed a fresh
					// playlist to AudioService before this check runs.
					if(cancelled || (null != loader && loader.isCancelled())
							|| (null != expander && expander.isCancelled())) {
						
						
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						
						broadcastError(filename, null);
						
						
					} else {
						
						if(null != playlist) {
							broadcastLoaded(playlist, filename);
							
						} else {
							// A null playlist here covers STALE, NOT_FOUND and ERROR_LOADING. If
							// the loader failed without throwing, the status also reads ERROR_LOADING.
							Intent broadcast = new Intent();
							
							broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							
							broadcast.putExtra(EXTRA_STATUS, status.name());
							
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcast);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
				
				
				
			} else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// EXPAND works on whatever playlist an earlier load or expand left here. With
				// none, the outer else reports ERROR_EXPANDING with no filename or id.
				Playlist playlistIn = lastPlaylist;
				Playlist playlistOut = null;
				
				String playlistId = null;
				
				if(null != playlistIn) {
					
					playlistId = playlistIn.id;
					
					
					int fileNamesResId = intent
							.getIntExtra(
									EXTRA_FILES_RES_ID,
									0);
					
				
					int titlesResId = intent
							.getIntExtra(
									EXTRA_TITLES_RES_ID,
									0);
					int descriptionsResId = intent
							.getIntExtra(
									EXTRA_DESCRIPTIONS_RES_ID,
									0);
					int trackTypesResId = intent
							.getIntExtra(
									EXTRA_TRACK_TYPES_RES_ID,
									0);
					
					
					String filename = intent
							.getStringExtra(EXTRA_FILENAME);
					
					// An empty filename turns saving off. A null filename leaves it on, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
									 false);
					
					// This checks for a cancel that arrived before expansion starts, so no
					// resources are read.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistId);
						return;
					} else if(null != playlistIn) {
						
						Resources res = getResources();
						
						if(null != res) {
							
							
							// The new expander takes the source id and title, plus the
							// description, image, author and link copied below. expand then
							// combines the four resource arrays into the tracks of the output
							// playlist.
							expander = new Playlist.PlaylistExpander(
									playlistIn.id, playlistIn.title);
	
							if(null != expander) {
								String[] files =
										res.getStringArray(fileNamesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(
												descriptionsResId);
								String [] trackTypes =
										res.getStringArray(trackTypesResId);
								
								expander.description = playlistIn.description;
								expander.imageUrl = playlistIn.imageUrl;
								expander.author = playlistIn.author;
								expander.link = playlistIn.link;
								
								playlistOut = expander.expand(files, titles, descriptions, trackTypes).build();
								
							}
						}
						
					}
					
					// A cancel during expand is checked before the result is used, so a partial
					// playlist never reaches AudioService or lastPlaylist.
					if(null != expander && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistId);
						return;
					}
					
					if(playlistOut != null) {
							
						setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService gets the expanded playlist, which the broadcast carries
						// too and which replaces lastPlaylist.
						AudioService.onPlaylistExpanded(playlistOut);
						
						broadcastExpanded(playlistOut);
						
						if(saveAfterExpanding) {
							savePlaylist(playlistOut, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null, playlistId);
					}
					
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
					
					
				}
			} else if(ACTION_SAVE.equals(action)) {
				// SAVING is set before the save starts, so isBusy reports true straight away.
				// savePlaylist sets it again when its inputs are valid.
				setStatus(PlaylistStatus.SAVING);
				
				Playlist playlist = lastPlaylist;
				String fileName = intent
						.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(playlist, fileName);
			}
		}
		
	}
	

	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}
	
	static void setLastPlaylist(Playlist lastPlaylist) {
		Audioplayer_1588496250_42dc117964_PlaylistManager.lastPlaylist = lastPlaylist;
	}
	
	
	/**
	 * These helpers read the persisted status rather than the field, so they work from any
	 * component without a service instance. isLoading is true during EXPANDING as well as LOADING.
	 */
	static boolean isBusy(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoading(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	

	/**
	 * Returns a playlist only when the result is FRESH. In every other case it returns null and
	 * leaves the reason in status. For example, with maxAge set to one day (86,400,000 ms) and a
	 * file timestamp two days old, the age is 172,800,000 ms, which is more than maxAge, so the
	 * status is STALE. A timestamp in the future (negative age) also counts as stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		
		Playlist playlist = null;
		
		
		if(null != (loader = new Playlist.PlaylistLoader())) {
			try {
				
				// Now is taken before load, so the time spent reading the file is not added to the
				// age.
				long nowMillisecs = System.currentTimeMillis();
				
				loader.load(this, filename);
				if(!loader.isCancelled() && !loader.hasFailed()) {
					
					
					long ageMillisecs = nowMillisecs - loader.timestamp;
					
					if(maxAgeMillisecs > 0 &&
							(ageMillisecs < 0 ||
								ageMillisecs > maxAgeMillisecs)) {
						
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
						
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				// This is checked on its own so that a failed load ends as ERROR_LOADING even
				// after the age branch has run.
				if(loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	
	/**
	 * A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
	 * broadcast. Otherwise the loader field is replaced by one that wraps the playlist, which
	 * onDestroy relies on when it checks for SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if(null != playlist && null != filename &&
				!"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader == null) return;
			try {
				loader.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				
				broadcastSaved(filename);
				
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(filename, null);
		
		
	}
	
	/**
	 * A missing key gives UNKNOWN. A stored name that is not a PlaylistStatus constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus readStatus(final ContextWrapper context) {
		SharedPreferences prefs = context.getSharedPreferences(
				STATE_PREFS_NAME, Context.MODE_PRIVATE);
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		if(null != prefs) {
			String statusVal;
			if(prefs.contains(STATE_PREF_STATUS)) {
				statusVal = prefs.getString(STATE_PREF_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusVal);
			}
		}
		return status;
		
	}
	

	private void saveStatus(final String propName,
			final PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				STATE_PREFS_NAME, Context.MODE_PRIVATE);
		
		if(null != prefs) {
			
			SharedPreferences.Editor editor = prefs.edit();
			if(null != editor) {
				editor.putString(propName, status.name());
				// commit writes the value synchronously, so a readStatus call in another component
				// right after setStatus sees the new value.
				editor.commit();
			} 
			
		} 
	}
	
	
	/**
	 * The field feeds the broadcast extras and the preference feeds the static queries, so both
	 * must be updated together.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		saveStatus(STATE_PREF_STATUS, status);
	}
	
	
	/**
	 * Storing lastPlaylist here makes a successful load the input for later EXPAND and SAVE
	 * requests.
	 */
	private void broadcastLoaded(Playlist playlist, String filename) {
		
		Intent broadcast;
		
		if(null != playlist) {
			broadcast = new Intent();
			broadcast.setAction(ACTION_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			
			lastPlaylist = playlist;
			
			broadcast.putExtra(EXTRA_FILENAME, filename);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcast);
		}
	}
	
	
	private void broadcastExpanded(Playlist playlist) {
		Intent broadcast;
		
		if(null != playlist) {
			broadcast = new Intent();
			broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			
			// The expanded playlist replaces the loaded one, so a later SAVE writes the expanded
			// version.
			lastPlaylist = playlist;
			
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcast);
		}
		
	}
	
	private void broadcastSaved(String filename) {
		Intent broadcast = new Intent();
		
		broadcast.setAction(ACTION_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
		
	}
	
	/**
	 * The current status travels with the error so receivers can tell cancellation, loading,
	 * expanding and saving failures apart. The filename and id extras are added only when they are
	 * known.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		
		broadcast.setAction(ACTION_PLAYLIST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcast.putExtra(EXTRA_STATUS, status.name());
		
		if(null != filename) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		
		if(null != playlistId) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(broadcast);
	}
}

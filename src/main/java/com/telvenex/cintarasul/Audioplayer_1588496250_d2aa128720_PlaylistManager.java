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
 * Playlist manager. Handles loading, expanding, saving playlists.
 * 
 */
public class Audioplayer_1588496250_d2aa128720_PlaylistManager extends IntentService {

    /** The playlist status. Used to poll for updates from other threads. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /** The playlist loader. Only set while using the loader, to allow for cancellation. */
	private volatile Playlist.PlaylistLoader loader;
    /** The playlist expander. Only set while expanding, to allow for cancellation. */
	private volatile Playlist.PlaylistExpander expander;
    /** Whether this service has been cancelled */
	private volatile boolean cancelled;
    /** The local broadcast manager singleton. */
	private LocalBroadcastManager localBroadcastManager;
    /** The most recently loaded or expanded playlist. */
	private static Playlist currentPlaylist;
	
    /** The prefix for action names. */
    public static final String PREFIX = "com.telvenex.cintarasul.Audioplayer_1588496250_d2aa128720.PlaylistManager.";
    /** The name of the shared preferences holding the status. */
    private static final String PREFERENCES_NAME = "com.telvenex.cintarasul.Audioplayer_1588496250_d2aa128720.PlaylistManager";
    /** The prefix for extra names. */
    private static final String EXTRA_PREFIX = "com.telvenex.cintarasul.PlaylistManager.extra.";
    /** Action Loads a serialized playlist from the given file. */
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    /** Action Expands playlist based on filename and resources. The playlist to expand must currently be loaded. */
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    /** Action Save the current playlist to the given file. */
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    /** Action Cancels a long-running loading, expanding, or saving operation. */
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    /** Extra Filename for a saved Playlist. */
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /** Extra A unique playlist ID, useful in broadcast filters. Matches the ID given in the created playlist. */
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /** Extra The current status of the playlist manager. */
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /** Extra The max age in milliseconds of a saved playlist before flagging it as stale. */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS"; 
    /** Extra Array resource ID for filenames. */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    /** Extra Array resource ID for titles. */
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    /** Extra Array resource ID for descriptions. */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    /** Extra Array resource ID for track types. */
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /** Whether to save the playlist after expanding it. */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /** Shared preference for status updates so that any active activity can poll for the current status of the service. */
    private static final String PREFERENCE_STATUS = "STATUS";
    
    /** The broadcast action fired when a playlist file has been loaded from disk. */
    public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    /** The broadcast action fired when a previously-saved playlist file could not be loaded. */ 
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    /** The broadcast action fired when a playlist has been expanded. */
    public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /** The broadcast action fired when a playlist has been saved to disk. */
    public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    /** The broadcast action fired when an error occurs. */
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    
    /**
     * Creates the playlist service instance.
     */
	public Audioplayer_1588496250_d2aa128720_PlaylistManager() {
		// The name passed to IntentService becomes the name of its worker thread.
		super("Audioplayer_1588496250_d2aa128720_PlaylistManager");
	}
	
    /**
     * Creates a PlaylistManager intent to load (or reload) the given file.
     * 
     * @param context the context
     * @param filename the filename
     * @return the intent
     */
     static Intent createLoadIntent(Context context, String filename) {
        // Built only for this service class, so the LOAD action is delivered here and never to
        // another app.
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1588496250_d2aa128720_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the age check in loadPlaylist, so this intent always reads the
        // file however old it is.
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }
    
    /**
     * Loads a playlist from the given filename.
     * 
     * @param filename the filename
     * @param maxAgeMillisecs the max age in milliseconds (optional)
     * @return the playlist
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        loader = new Playlist.PlaylistLoader();
        Playlist pl = null;
        if (loader != null) {
            try {
                // Check file date, if maxAgeMillisecs is set
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // A file modified 10 minutes ago gives 600000 ms, which passes a 86400000 ms
                    // limit.
                    long ageMillisecs = now - loader.timestamp;
                    // A max age of 0 or less reads the file unconditionally. With a limit set, a
                    // negative age (modification time later than now) counts as stale.
                    if (maxAgeMillisecs <= 0 || ((ageMillisecs >= 0) && (ageMillisecs <= maxAgeMillisecs))) {
                        pl = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before the service sends the LOADED broadcast.
                        AudioService.onPlaylistLoaded(pl);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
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
        return pl;
    }

    /**
     * Reads the last known status from shared preferences.
     * 
     * @param cw the context wrapper
     * @return the last-known status
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
		// With no stored status, this returns UNKNOWN.
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PREFERENCE_STATUS)) {
			// valueOf reverses the name() written by writeStatus. A stored string that is not a
			// constant name throws IllegalArgumentException.
			value = PlaylistStatus.valueOf(prefs.getString(PREFERENCE_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return value;
	}

  /**
   * Returns the prefix to be used in process/action names.
   * 
   * @return the prefix
   */
  public static String getPrefix() {
      return PREFIX;
  }

    /**
     * Saves the result into the currentPlaylist variable.
     * 
     * @param pl the playlist, if any
     */
    static void setCurrentPlaylist (Playlist pl) {
        // This is static, so it is shared by every instance of the service. It lives only in
        // memory and is never persisted.
        currentPlaylist = pl;
    }
    
    /**
     * Saves the current playlist to the given filename.
     * 
     * @param pl the playlist, if any
     * @param filename the filename (required)
     */
    private void savePlaylist(Playlist pl, String filename) {
        // A null or empty filename, or no playlist, fails at once with ERROR_SAVING.
        // broadcastError leaves out a null filename.
        if ((pl == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The loader field is reused for saving. onDestroy checks for SAVING so that this
            // writer is not cancelled.
            loader = new Playlist.PlaylistLoader(pl);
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
     * Sets the status and saves the status to the SharedPreferences for this process.
     * 
     * @param value the status
     */
    private void setStatus(PlaylistStatus value) {
    	// The in-memory field is set first, so a broadcast that follows carries the new value.
    	status = value;
        writeStatus(PREFERENCE_STATUS, value);
    }
    
    /**
     * Broadcasts an intent notifying interested apps that the playlist was
     * successfully saved.
     * 
     * @param filename the filename
     */
    private void broadcastSaved(String filename) {
        // Broadcast a successful save
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcast);
    	
    }
 
    /**
     * Writes the current status to SharedPreferences so the application can poll
     * the status.
     * 
     * @param key the key
     * @param value the value
     */
    private void writeStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously on the worker thread, so a poller sees the new
                // status as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Returns the current playlist, or null.
     * 
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }

    /**
     * Broadcasts an error.
     * 
     * @param filename optional filename
     * @param playlistId optional playlist ID
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Give current status
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Whether an expansion is (probably) going on.
     * 
     * @param cw the context wrapper
     * @return true, if successful
     */
    static boolean isExpanding(ContextWrapper cw) {
        // Only a guess: nothing resets the stored status in onDestroy, so a process that dies
        // mid-operation leaves EXPANDING behind.
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Whether a load or expansion is (probably) going on.
     * 
     * @param cw the context wrapper
     * @return true, if successful
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Whether a save or expansion is (probably) going on.
     * 
     * @param cw the context wrapper
     * @return true, if successful
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Called when the service is created.
     */
	@Override
	public void onCreate() {
		super.onCreate();
		
	    // This must be set before any broadcast. onHandleIntent only runs after onCreate.
	    localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Called when the service is destroyed.
	 */
	@Override
	public void onDestroy() {
		// A running save is left alone. Only loads are cancelled.
		if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
			// Cancel any current loading. Do not cancel a save.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			// Cancel any current expansion
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * Called when the intent is received.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before validation, so pollers see activity even for a request
				// that is rejected straight away.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86400000 ms is 24 * 60 * 60 * 1000, one day. It applies only when
				// the extra is absent; createLoadIntent always sends 0.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
		    	
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// Load from local
			    	Playlist pl = loadPlaylist(filename, maxAgeMillisecs);
			    	// Cancellation is checked before the result, so a cancelled load reports
			    	// CANCELLED_LOADING rather than NOT_LOADED.
			    	if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
			    		// Cancelled for any reason
			    		setStatus(PlaylistStatus.CANCELLED_LOADING);
			    		broadcastError(filename, null);
			    	} else if (pl == null) {
			    		// Broadcast load failure
				        Intent broadcast = new Intent();
				        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				        // At this point the status is NOT_FOUND, STALE or ERROR_LOADING.
				        broadcast.putExtra(EXTRA_STATUS, status.name());
				        broadcast.putExtra(EXTRA_FILENAME, filename);
				        localBroadcastManager.sendBroadcast(broadcast);
			    	} else if (pl != null) {
			    		// Broadcast a successful load
				        Intent broadcast = new Intent();
				        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
				        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				        // The current playlist changes only on a successful load. A failed load
				        // keeps the previous one.
				        currentPlaylist = pl;
				        broadcast.putExtra(EXTRA_FILENAME, filename);
				        broadcast.putExtra(EXTRA_PLAYLIST_ID, pl.id);
				        localBroadcastManager.sendBroadcast(broadcast);
			    	}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expand current playlist
		    	Playlist current = Audioplayer_1588496250_d2aa128720_PlaylistManager.getCurrentPlaylist();
		    	// Expansion works only on a playlist that has already been loaded or set.
		    	if (current == null) {
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, null);
		    	} else {
			    	String playlistId = current.id;
					// All four resource IDs are needed. A missing extra yields 0, which
					// getStringArray rejects with Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename still passes this test. savePlaylist then rejects it with
					// ERROR_SAVING after the expansion has succeeded.
					boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
			    	Playlist pl = null;
			    	// A cancel that arrives before expansion starts skips the resource work
			    	// entirely.
			    	if (cancelled) {
		                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                broadcastError(null, current.id);
		                return;
				    } else if ((current != null)) {
			    		// Expand the resources into the new playlist
			    		Resources res = getResources();
			    		if (res != null) {
			    			// The new expander takes its id and title from the current playlist,
			    			// and the other metadata is copied below.
			    			expander = new Playlist.PlaylistExpander(current.id, current.title);
			    			if (expander != null) {
			    				String[] files = res.getStringArray(filesResId);
					    		String[] titles = res.getStringArray(titlesResId);
					    		String[] descriptions = res.getStringArray(descriptionsResId);
					    		String[] trackTypes = res.getStringArray(trackTypesResId);
					    		
					    		expander.creator = current.creator;
					    		expander.info = current.info;
					    		expander.annotation = current.annotation;
					    		expander.image = current.image;
					    		pl = expander.expand(files, titles, descriptions, trackTypes).build();
			    			}
			    		}
				    }
			    	
			    	// Cancellation wins over any playlist the expander returned.
			    	if ((expander != null) && expander.isCancelled()) {
			    		// Cancelled for any reason
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		broadcastError(null, playlistId);
				    } else if (pl != null) {
			    		setStatus(PlaylistStatus.EXPANDED);
			    		AudioService.onPlaylistExpanded(pl);
			    		
			    		// Broadcast success
			    		if (pl != null) {
					        Intent broadcast = new Intent();
					        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
					        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					        // The expanded playlist replaces the current one before the broadcast,
					        // so receivers that call getCurrentPlaylist get it.
					        currentPlaylist = pl;
					        broadcast.putExtra(EXTRA_PLAYLIST_ID, pl.id);
					        localBroadcastManager.sendBroadcast(broadcast);
			    		}

				        // The save runs after the EXPANDED broadcast, so the status then moves
				        // from EXPANDED to SAVING and on to SAVED or ERROR_SAVING.
				        if (saveAfterExpanding) {
				        	// Save after expanding
				        	savePlaylist(pl, filename);
				        }
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
		                broadcastError(null, playlistId);			
					}
		    	}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
		    	// Save current playlist
				String filename = intent.getStringExtra(EXTRA_FILENAME);
		    	// A null current playlist ends in ERROR_SAVING.
		    	savePlaylist(currentPlaylist, filename);			
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand
			}
		}
	}

	/**
	 * Called when the service is started. Handles cancellation requests.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
		    	// This runs on the main thread while the worker may be mid-load. The volatile
		    	// fields make the flags visible to the worker.
		    	cancelled = true;
		    	// Cancel loader
		    	if (loader != null) {
		    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		    	}
		    	// Cancel expander, if applicable
		    	if (expander != null) {
		    		expander.cancel();
		    	}
		    	// Self-destruct
		        stopSelf();
		    }
		}
	    // The cancel intent is still queued, and it reaches the empty CANCEL branch in
	    // onHandleIntent.
	    return super.onStartCommand(intent, flags, startId);
	}


}

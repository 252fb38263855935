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
 * Handles LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread. Each
 * step's status is also written to shared preferences, so other components can query it through
 * the static getters without binding.
 */
public class Audioplayer_1588496250_b9977f5418_PlaylistManager extends IntentService {

	// static string consts used to format action names
	private static final String PACKAGE = "com.telvenex.cintarasul";
	private static final String AUDIOPLAYER = "Audioplayer_1588496250_b9977f5418";
	private static final String SEPARATOR = ".";
	private static final String CLASSNAME = "PlaylistManager";
	/**
	 * Gives "com.telvenex.cintarasul.Audioplayer_1588496250_b9977f5418.PlaylistManager." with a
	 * trailing dot, so each action is this prefix plus its own suffix.
	 */
	private static final String ACTION_PREFIX = PACKAGE + SEPARATOR + AUDIOPLAYER + SEPARATOR + CLASSNAME + SEPARATOR;
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast" + SEPARATOR;
	/**
	 * Extra keys leave out the AUDIOPLAYER segment, so they do not share the action prefix;
	 * senders and receivers must both use these constants.
	 */
	private static final String EXTRA_PREFIX = PACKAGE + SEPARATOR + CLASSNAME + SEPARATOR + "extra" + SEPARATOR;

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	// intent actions
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// intent extras
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	// broadcast actions
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * Same text as ACTION_PREFIX without the trailing dot. setStatus and getStatus must both use
	 * this file and the "STATUS" key.
	 */
	private static final String STATUS_PREFS = PACKAGE + SEPARATOR + AUDIOPLAYER + SEPARATOR + CLASSNAME;
	
	/**
	 * 1 hour = 3,600,000 ms. DAYS_TO_MILLISECS multiplies by a long, giving 86,400,000.
	 */
	public static final long HOURS_TO_MILLISECS = 1 * 60 * 60 * 1000;
	public static final long DAYS_TO_MILLISECS = 24 * HOURS_TO_MILLISECS;
	
	// latest playlist loaded (or expanded)
	private static Playlist currentPlaylist;
	
	// for loading or saving playlists
	private volatile Playlist.PlaylistLoader loader;
	
	// for expanding contents from resources
	private volatile Playlist.PlaylistExpander expander;
	
	private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;	
    
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static helper method to build an intent to start loading a playlist,
	 * without a maximum age.
	 * 
	 * @param context Context where called from.
	 * @param filename Filename of playlist to load.
	 */
	static Intent buildLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1588496250_b9977f5418_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist. A LOAD intent with no max age
		// extra gets one day instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	/**
	 * Returns null when the load is cancelled, stopped or stale, the file is missing, or reading
	 * fails; the stored status says which. Only a fresh playlist is handed to AudioService.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;

		this.loader = new Playlist.PlaylistLoader();
		if (null != loader)
		{
			try {
				// Taken before loading, so the time spent reading the file does not count toward
				// the age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);

				if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				if (loader.isCancelled() || loader.hasFailed()) // cancelled or stopped
					playlist = null;
				else {
					
					long age = now - loader.timestamp;
					// A negative age (timestamp in the future) counts as stale unless maxAge <= 0.
					// Example: maxAge 86,400,000 and age 90,000,000 gives STALE.
					if (maxAgeMillisecs <= 0 || ((age >= 0) && (age <= maxAgeMillisecs))) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// hand the playlist to the audio service
						AudioService.onPlaylistLoaded(playlist);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				
            } catch (FileNotFoundException e) {
            	// FileNotFoundException is a subclass of IOException, so it must be caught first
            	// to record NOT_FOUND.
            	setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
            	e.printStackTrace();
            	setStatus(PlaylistStatus.ERROR_LOADING);
            }
		}
		
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist or a null or empty filename is rejected without touching storage.
		if (null == playlist || null == filename || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
    		return;
		}
		
		// SAVING is set before the loader exists, so onDestroy leaves this loader running and the
		// save is not cut short.
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (null != loader)
		{
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
        	} catch (IOException e) {
        		e.printStackTrace();
        		setStatus(PlaylistStatus.ERROR_SAVING);
        		broadcastError(filename, null);
        	}			
		}
	}
	
	/**
	 *  Broadcast that the playlist has been saved successfully.
	 * @param filename Filename of saved playlist.
	 */
	private void broadcastPlaylistSaved(String filename) 
	{	
        Intent intent = new Intent();
        // Sets the broadcast action
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        // Adds the default category
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // add file to Intent
        intent.putExtra(EXTRA_FILENAME, filename);
        // send Intent as broadcast
        broadcastManager.sendBroadcast(intent);		
	}

	/**
	 * The field feeds the status extra of later broadcasts. The preference copy serves
	 * isLoadingOrExpanding and the other static queries.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		putStatus("STATUS", status);
	}
	
	private void putStatus(String key, PlaylistStatus status)
	{
		SharedPreferences settings = 
				getSharedPreferences(STATUS_PREFS, MODE_PRIVATE);
		
		if (null == settings)
			return;
		
		SharedPreferences.Editor prefsEditor = settings.edit();
		if (null == prefsEditor)
			return;
		
		prefsEditor.putString(key, status.name());
		// commit writes synchronously, so the status is stored before any broadcast that follows
		// it.
		prefsEditor.commit();
	}

	private void broadcastError(String filename, String playlistId)
	{	
        // Creates a new Intent object
        Intent intent = new Intent();
        // Sets the broadcast action
        intent.setAction(BROADCAST_ERROR);
        // Adds the default category
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends whatever status was set last, so callers call setStatus before broadcastError.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (null != filename)
        	intent.putExtra(EXTRA_FILENAME, filename);
        if (null != playlistId)
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);        
        broadcastManager.sendBroadcast(intent);		
	}
	
	public Audioplayer_1588496250_b9977f5418_PlaylistManager() {
		super(Audioplayer_1588496250_b9977f5418_PlaylistManager.class.getSimpleName());
	}

	/**
	 * @return currently loaded playlist.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Return if currently expanding a playlist, according to the stored status.
	 * @param context Context of application (e.g. an instance of the app's Application class).
	 * @return true if currently expanding a playlist, false otherwise.
	 */
    static boolean isExpanding(ContextWrapper context)
    {
    	return getStatus(context) == PlaylistStatus.EXPANDING;
    }	
    
	/**
	 * Return if currently loading or expanding a playlist, according to the stored status.
	 * @param context Context of application (e.g. an instance of the app's Application class).
	 * @return true if currently loading or expanding a playlist, false otherwise.
	 */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
    	PlaylistStatus status = getStatus(context);
    	
    	return status == PlaylistStatus.LOADING || 
    		status == PlaylistStatus.EXPANDING;
    }	
    
    /**
     * Returns UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException for a stored
     * name that is not a constant, so renaming a PlaylistStatus constant breaks values already
     * saved.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	String statusName = PlaylistStatus.UNKNOWN.name();

		SharedPreferences settings = context.getSharedPreferences(STATUS_PREFS, MODE_PRIVATE);
		if (null != settings && settings.contains("STATUS"))
		{
			statusName = settings.getString("STATUS", statusName);
			status = PlaylistStatus.valueOf(statusName);
		}
		
		return status;
    }
    
	/**
	 * Return if currently saving or expanding a playlist, according to the stored status.
	 * @param context Context of application (e.g. an instance of the app's Application class).
	 * @return true if currently saving or expanding a playlist, false otherwise.
	 */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
    	PlaylistStatus status = getStatus(context);
    	
    	return status == PlaylistStatus.SAVING || 
    		status == PlaylistStatus.EXPANDING;
    }
	
    static void setCurrentPlaylist(Playlist playlist)
    {
    	Audioplayer_1588496250_b9977f5418_PlaylistManager.currentPlaylist = playlist;
    }    
	
	@Override
	public void onCreate() {
		super.onCreate(); 
        // Created here so it exists before any intent reaches onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {

		// tell loader we are being destroyed and to stop processing
		if (status != PlaylistStatus.SAVING && null != loader)
		{			
			if (loader.isPending() || loader.isRunning())
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (null != expander)
		{
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}
		
        super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Stored first so isLoadingOrExpanding returns true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
						DAYS_TO_MILLISECS);
				Playlist playlist = null;
				if (null == filename || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
		    		broadcastError(filename, null);
		    		return;
				}
				else {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
				}
				
				// check again they had cancelled, which may have happened asynchronously
				if (cancelled || 
						(null != loader && loader.isCancelled()) || 
						(null != expander) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				// currentPlaylist is replaced only on success. NOT_LOADED carries the status so
				// receivers can tell stale, missing and failed loads apart.
				if (null != playlist) {
					
			        // Creates a new Intent
			        Intent localIntent = new Intent();
			        // Sets the broadcast action
			        localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			        // Adds the default category
			        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        // keep a static reference to the loaded playlist
					Audioplayer_1588496250_b9977f5418_PlaylistManager.currentPlaylist = playlist;		        
			        // return filename and playlist id
			        localIntent.putExtra(EXTRA_FILENAME, filename);
			        localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			        broadcastManager.sendBroadcast(localIntent);					
				}
				else {
			        // Creates a new Intent
			        Intent localIntent = new Intent();
			        // Sets the broadcast action
			        localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			        // Adds the default category
			        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        // return status
			        localIntent.putExtra(EXTRA_STATUS, status.name());
			        if (null != filename)
			        	localIntent.putExtra(EXTRA_FILENAME, filename);
			        broadcastManager.sendBroadcast(localIntent);				
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// Expansion works on the static currentPlaylist, so a playlist must have been
				// loaded or set first.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				String playlistId = null;
				Playlist currentPlaylist = Audioplayer_1588496250_b9977f5418_PlaylistManager.currentPlaylist;
				if (null != currentPlaylist)
					playlistId = currentPlaylist.id;
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				// All four ids must be supplied. A missing extra is 0, and getStringArray throws
				// Resources.NotFoundException for an id that does not exist.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename disables saving. A null filename passes this test, and
				// savePlaylist then rejects it with ERROR_SAVING.
				final boolean save = !"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				}
				else if (null != currentPlaylist) {
					Resources res = getResources();
					if (null != res) {
						expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
						if (null != expander)
						{
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
			    			String[] trackTypes = res.getStringArray(trackTypesResId);

			    			// Copied so the expanded playlist keeps the current shuffle,
			    			// auto-play, repeat and position settings.
			    			expander.shuffle = currentPlaylist.shuffle;
			    			expander.autoPlay = currentPlaylist.autoPlay;
			    			expander.repeat = currentPlaylist.repeat;
			    			expander.position = currentPlaylist.position;
			    			playlist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// check again they had cancelled, which may have happened asynchronously
				if ((null != expander) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}	    		

				if (null != playlist) {
					setStatus(PlaylistStatus.EXPANDED);
					// hand the playlist to the audio service
					AudioService.onPlaylistExpanded(playlist);

					if (null != playlist) {

						// Creates a new Intent
						Intent localIntent = new Intent();
						// Sets the broadcast action
						localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						// Adds the default category
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// keep a static reference to the expanded playlist
						Audioplayer_1588496250_b9977f5418_PlaylistManager.currentPlaylist = playlist;		        
						// return playlist its id
						localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(localIntent);				
					}    			
	    			
	    			// Saving runs after the EXPANDED broadcast, so receivers see EXPANDED first
	    			// and then SAVED or an error.
	    			if (save) {
	    				savePlaylist(playlist, filename);

	    			}				
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} 
        	else if (ACTION_SAVE.equals(action)) {
        		setStatus(PlaylistStatus.SAVING);
        		final String filename = intent.getStringExtra(EXTRA_FILENAME);
        		// If nothing has been loaded or set, this is null and savePlaylist reports
        		// ERROR_SAVING.
        		final Playlist playlist = Audioplayer_1588496250_b9977f5418_PlaylistManager.currentPlaylist;
        		savePlaylist(playlist, filename);
		    }
        	else if (ACTION_CANCEL.equals(action)) {
        		// cancelling is handled in onStartCommand
        	}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Handled here because onStartCommand runs on the main thread straight away. Queued in
		// onHandleIntent, the cancel would only be seen after the current work ends. The flag is
		// never reset, so later loads and expands in this instance also report cancelled.
		if (null != intent && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (null != loader)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (null != expander)
				expander.cancel();
			this.stopSelf();
		}
		// The CANCEL intent is still passed on and queued; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}

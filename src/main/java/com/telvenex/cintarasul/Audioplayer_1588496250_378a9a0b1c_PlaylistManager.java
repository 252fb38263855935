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
 * IntentService that handles LOAD, EXPAND, SAVE and CANCEL intents one at a time on its worker
 * thread. Each status change is also written to private SharedPreferences, so readStatus() works
 * without a broadcast receiver.
 */
public class Audioplayer_1588496250_378a9a0b1c_PlaylistManager extends IntentService
{
	/**
	 * The currently loaded playlist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * The class responsible for loading and saving playlists.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;

	/**
	 * The class responsible for expanding the current playlist with tracks built from resource arrays
	 * of files, titles, descriptions and track types.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * The real-time status of the playlist manager.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Broadcasts intents to receivers within our app.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Set once a CANCEL intent has been received.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Creates a new intent to be used for loading the corresponding playlist from a resource.
	 * <p>
	 * Upon successful completion, the receiver will broadcast PLAYLIST_LOADED. If an error occurs during load, then
	 * it broadcasts a PLAYLIST_NOT_LOADED.
	 * 
	 * @param ctx The context.
	 * @param filename The filename of the resource to be loaded.
	 * @return Returns the intent to use.
	 */
	static Intent createLoadIntent(Context ctx, String filename)
	{
		// The action string must match the LOAD check in onHandleIntent exactly.
		Intent intent = new Intent("com.telvenex.cintarasul.Audioplayer_1588496250_378a9a0b1c.PlaylistManager.action.LOAD",
				null, ctx, Audioplayer_1588496250_378a9a0b1c_PlaylistManager.class);
		intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME", filename);
		// A max age of 0 turns the age check off, so this intent never yields STALE. Without this
		// extra, onHandleIntent falls back to 24 hours.
		intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	public Audioplayer_1588496250_378a9a0b1c_PlaylistManager() { super("Audioplayer_1588496250_378a9a0b1c_PlaylistManager"); }

	/**
	 * Loads the playlist from the resource specified.
	 * 
	 * @param filename The filename of the playlist resource to load.
	 * @param maxAgeMilliSecs the maximum age, in milliseconds, after which loaded files are considered
	 *        out of date; zero or less means no limit.
	 * @return Returns the loaded playlist, or null if it could not be loaded.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
	{
		playlistFile = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if(playlistFile != null)
		{
			try
			{
				// The time is taken before loading, so age is measured from the start of the load.
				// Example: now 100000 and timestamp 40000 give an age of 60000 ms, which is stale
				// when the limit is 30000.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				
				// A cancelled or failed loader leaves playlist null; only a failed one changes the
				// status, to ERROR_LOADING. The caller then reports PLAYLIST_NOT_LOADED with that
				// status or the one it set before loading.
				if(!playlistFile.isCancelled() && !playlistFile.hasFailed())
				{
					long agemillis = now - playlistFile.timestamp;
					// A negative age means the timestamp is in the future. It is treated as stale,
					// like one over the limit.
					if(maxAgeMilliSecs > 0 && (agemillis < 0 || agemillis > maxAgeMilliSecs))
					{
						setStatus(PlaylistStatus.STALE);
						// Returns null, so the LOAD handler broadcasts PLAYLIST_NOT_LOADED
						// carrying STALE.
						return playlist;
					}
	
					playlist = playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// Only a fresh, fully read playlist is passed to AudioService.
					AudioService.onPlaylistLoaded(playlist);
				}
				if(playlistFile.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch(FileNotFoundException ex)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * This method provides direct access to the current status of the PlaylistManager, it can be used in situations
	 * where we cannot rely upon a broadcast having been received on a BroadcastReceiver to query the current status.
	 * 
	 * @param context
	 *            The context from which to make the query.
	 * @return
	 *            Returns the current status of the playlist manager.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preferences name must match the one used in putStatus.
		SharedPreferences prefs = context.getSharedPreferences("com.telvenex.cintarasul.Audioplayer_1588496250_378a9a0b1c.PlaylistManager",
				Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	/**
	 * Action and broadcast names begin with this prefix. Extra keys use a different prefix and do
	 * not match it.
	 */
	public static String getPackagePrefix()
	{
		return "com.telvenex.cintarasul.Audioplayer_1588496250_378a9a0b1c.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
		
	/**
	 * Saves the supplied playlist.
	 * 
	 * @param filename The filename of the playlist resource to save.
	 * @param playlist The playlist to save
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// Stays false unless save() returns normally. A null playlist or a null or empty filename
		// therefore ends in ERROR_SAVING, and the filename in the broadcast may be null.
		boolean success = false;
		if(playlist != null)
		{
			if(filename != null && !"".equals(filename))
			{
				// SAVING is set before the loader is replaced, so onDestroy will not cancel this
				// save.
				setStatus(PlaylistStatus.SAVING);
				playlistFile = new Playlist.PlaylistLoader(playlist);
				if(playlistFile != null)
				{
					try
					{
						playlistFile.save(this, filename);					
						success = true;
						setStatus(PlaylistStatus.SAVED);
						broadcastPlaylistSaved(filename);
					}
					catch(IOException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		
		if(!success)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Updates the status, publishing it into the preferences so that it is readable at any time.
	 * 
	 * @param status the status to be published.
	 */
	private void setStatus(PlaylistStatus status)
	{
		// The field is updated first because broadcastError reads it. The preferences copy serves
		// readers in other components.
		this.status = status;
		putStatus("STATUS", status);
	}

	/**
	 * Broadcasts a PLAYLIST_SAVED intent to any listening BroadcastReceivers.
	 * 
	 * @param filename the filename of the playlist that was saved.
	 */
	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction("com.telvenex.cintarasul.Audioplayer_1588496250_378a9a0b1c.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);		
	}
	
	/**
	 * Updates the named status value in the preferences, to make it available at any time.
	 * 
	 * @param name
	 *            The unique identifier for the status value to publish.
	 * @param status
	 *            The status value to store.
	 */
	private void putStatus(String name, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences("com.telvenex.cintarasul.Audioplayer_1588496250_378a9a0b1c.PlaylistManager",
				Context.MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString(name, status.name());
				// commit() writes synchronously, so the status can be read as soon as setStatus
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * This method broadcasts PlaylistManager Error notifications.
	 * 
	 * @param filename
	 *            The filename of the playlist that had an error.
	 * @param playlistId
	 *            The unique identifier for the playlist that had an error.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.telvenex.cintarasul.Audioplayer_1588496250_378a9a0b1c.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This carries whatever status is current, so callers must set the status before calling
		// this method.
		intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.STATUS", status.name());
		if(filename != null)
			intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME", filename);
		if(playlistId != null)
			intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist()
	{ return currentPlaylist; }

	/**
	 * This method provides a safe way of determining if the Playlist Expansion process is currently running.
	 * It is based on the last status reported by the PlaylistManager, so it can be queried at any time.
	 * 
	 * @param context
	 *            The context to query.
	 * @return Returns a boolean value indicating whether the playlist expansion process is running.
	 */
	static boolean isExpanding(ContextWrapper context)
	{ return readStatus(context) == PlaylistStatus.EXPANDING; }
	
	/**
	 * This method provides a quick way of determining if the PlaylistManager is currently loading or expanding.
	 * 
	 * @param context
	 *            The context to query.
	 * @return Returns a boolean value indicating whether the playlist manager is currently loading or expanding.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here and also as saving in isSaving.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * This method provides a way of determining when the PlaylistManager is currently saving or expanding.
	 * It is based on the last PlaylistManager status, so it can be queried at any time.
	 * 
	 * @param context
	 *            The context to query.
	 * @return Returns a boolean indicating whether the PlaylistManager is currently saving or expanding.
	 */
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The broadcast helpers use this, so it must be set before any intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// While saving, the loader is left running so the file write can finish. A running
		// expander is always cancelled.
		if(status != PlaylistStatus.SAVING)
		{
			if(playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending()))
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if(expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// This runs on the worker thread, while onStartCommand runs on the main thread. That is
		// why cancelled, playlistFile, expander and status are volatile.
		if(intent != null)
		{
			final String action = intent.getAction();
			if("com.telvenex.cintarasul.Audioplayer_1588496250_378a9a0b1c.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME");
				// 24 * 60 * 60 * 1000 = 86,400,000 ms. It applies only when the extra is absent.
				long maxAgeMillisecs = intent.getLongExtra("com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				if(filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked after loading. The expander tested here may be left
					// over from an earlier EXPAND in this service instance.
					if(!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (expander == null || !expander.isCancelled()))
					{
						if(playlist != null)
						{
							if(playlist != null)
							{
								Intent i = new Intent();
								i.setAction("com.telvenex.cintarasul.Audioplayer_1588496250_378a9a0b1c.PlaylistManager.broadcast.PLAYLIST_LOADED");
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before the broadcast, so receivers calling
								// getCurrentPlaylist() see the new playlist.
								currentPlaylist = playlist;
								i.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME", filename);
								i.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID", playlist.id);							
								broadcastManager.sendBroadcast(i);
							}
						}
						else
						{
							Intent i = new Intent();
							i.setAction("com.telvenex.cintarasul.Audioplayer_1588496250_378a9a0b1c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why nothing loaded, for example STALE,
							// NOT_FOUND or ERROR_LOADING.
							i.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.STATUS", status.name());
							i.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME", filename);
							broadcastManager.sendBroadcast(i);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);						
					}
				}
				else
				{
					// Reached when the filename extra is null or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);			
				}
			}
			else if("com.telvenex.cintarasul.Audioplayer_1588496250_378a9a0b1c.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// A local snapshot of the shared static, so a concurrent setCurrentPlaylist does
				// not change the source mid-expand.
				Playlist srcPlaylist = currentPlaylist;
				if(srcPlaylist != null)
				{
					String playlistId = srcPlaylist.id;						
					// All four resource ids are required. 0 is not a valid id, and getStringArray
					// throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME");
					// An empty filename disables saving. A null filename passes this check, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra("com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if(cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, srcPlaylist.id);
						return;
					}
					else if(srcPlaylist != null)
					{
						Resources res = getResources();
						if(res != null)
						{
							// Stored in the field before expanding, so CANCEL or onDestroy can
							// cancel it while expand() runs.
							expander = new Playlist.PlaylistExpander(srcPlaylist.id, srcPlaylist.title);
							if(expander != null)
							{
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
		
								expander.folder = srcPlaylist.folder;
								expander.source = srcPlaylist.source;
								expander.owner = srcPlaylist.owner;
								expander.flags = srcPlaylist.flags;
								
								playlist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// Cancellation is checked before the result, so a cancelled expand is never
					// broadcast or saved.
					if(expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if(playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist.
						AudioService.onPlaylistExpanded(playlist);
						
						if(playlist != null)
						{
							Intent i = new Intent();
							i.setAction("com.telvenex.cintarasul.Audioplayer_1588496250_378a9a0b1c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the current one before the broadcast
							// and before any save.
							currentPlaylist = playlist;
							i.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcastManager.sendBroadcast(i);
						}
					
						if(saveAfterExpand)
							savePlaylist(playlist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);						
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if("com.telvenex.cintarasul.Audioplayer_1588496250_378a9a0b1c.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current at this moment. A null one ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME"));
			}
			else if("com.telvenex.cintarasul.Audioplayer_1588496250_378a9a0b1c.PlaylistManager.action.CANCEL".equals(action))
			{
				// cancellation is handled in onStartCommand
			}
		}
	}

    @Override
	public int onStartCommand(Intent intent, int flags, int startId)
    {
        // onStartCommand runs before the intent is queued, so CANCEL can stop a load or expand
        // that is already running. cancelled is never reset, so later intents handled by this
        // instance are reported as cancelled.
        if(intent != null && "com.telvenex.cintarasul.Audioplayer_1588496250_378a9a0b1c.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
        	cancelled = true;
        	if(playlistFile != null)
        		playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        	if(expander != null)
        		expander.cancel();
        	stopSelf();
        }
    	// The CANCEL intent is still passed on and queued. onHandleIntent ignores it.
    	return super.onStartCommand(intent, flags, startId);
    }
}

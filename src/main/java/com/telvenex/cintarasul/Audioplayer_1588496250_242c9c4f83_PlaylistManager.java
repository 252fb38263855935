/*
 * Loads, expands and saves one shared playlist on the IntentService worker thread, and reports
 * each outcome through local broadcasts and a status persisted in shared preferences. LOAD, EXPAND
 * and SAVE intents run one at a time through onHandleIntent in arrival order. CANCEL is acted on
 * earlier, in onStartCommand on the main thread, where it flags cancellation and stops any running
 * loader or expander. The static currentPlaylist carries a loaded or expanded playlist forward to
 * later EXPAND and SAVE requests and to getPlaylist callers. setStatus writes every state change
 * both to the field and to preferences, so readStatus and the is-helpers can check progress from
 * other components.
 */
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

public class Audioplayer_1588496250_242c9c4f83_PlaylistManager extends IntentService
{
   /**
    * The actions
    */
   private static final String LOAD = "com.telvenex.cintarasul.Audioplayer_1588496250_242c9c4f83.PlaylistManager.action.LOAD";
   /**
    * Only LOAD has a factory here (createLoadIntent); the other actions must be put on intents
    * built elsewhere with these exact strings.
    */
   private static final String EXPAND = "com.telvenex.cintarasul.Audioplayer_1588496250_242c9c4f83.PlaylistManager.action.EXPAND";
   private static final String SAVE = "com.telvenex.cintarasul.Audioplayer_1588496250_242c9c4f83.PlaylistManager.action.SAVE";
   private static final String CANCEL = "com.telvenex.cintarasul.Audioplayer_1588496250_242c9c4f83.PlaylistManager.action.CANCEL";
   /**
    * Broadcast actions
    */
   private static final String PLAYLIST_NOT_LOADED = "com.telvenex.cintarasul.Audioplayer_1588496250_242c9c4f83.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
   /**
    * Sent through LocalBroadcastManager with CATEGORY_DEFAULT, so receivers must be registered
    * with the local manager, not with the global context.
    */
   private static final String PLAYLIST_LOADED = "com.telvenex.cintarasul.Audioplayer_1588496250_242c9c4f83.PlaylistManager.broadcast.PLAYLIST_LOADED";
   private static final String PLAYLIST_EXPANDED = "com.telvenex.cintarasul.Audioplayer_1588496250_242c9c4f83.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
   private static final String PLAYLIST_SAVED = "com.telvenex.cintarasul.Audioplayer_1588496250_242c9c4f83.PlaylistManager.broadcast.PLAYLIST_SAVED";
   private static final String ERROR = "com.telvenex.cintarasul.Audioplayer_1588496250_242c9c4f83.PlaylistManager.broadcast.ERROR";
   /**
    * The extra keys
    */
   private static final String FILES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID";
   private static final String TITLES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID";
   private static final String DESCRIPTIONS_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   private static final String TRACK_TYPES_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   private static final String SAVE_AFTER_EXPANDING = "com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
   private static final String FILENAME = "com.telvenex.cintarasul.PlaylistManager.extra.FILENAME";
   private static final String PLAYLIST_ID = "com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID";
   private static final String MAX_AGE_MILLISECS = "com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS";
   private static final String STATUS = "com.telvenex.cintarasul.PlaylistManager.extra.STATUS";
   /**
    * Preferences file and the key under which the status is stored
    */
   private static final String PREFS_NAME = "com.telvenex.cintarasul.Audioplayer_1588496250_242c9c4f83.PlaylistManager";
   private static final String STATUS_KEY = "STATUS";
   /**
    * Set on the main thread in onStartCommand and read on the worker thread, hence volatile;
    * nothing here resets it, so it stays true for the rest of this service instance.
    */
   private volatile boolean cancelled;
   /**
    * Mirrors the persisted status; its name is what the NOT_LOADED and ERROR broadcasts report.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Holds the loader of the latest load or save, so onStartCommand and onDestroy can cancel it
    * from the main thread.
    */
   private volatile Playlist.PlaylistLoader playlistFile;
   /**
    * Static so the result outlives the service instance, which stops once its queue is empty.
    */
   private static Playlist currentPlaylist; // last loaded or expanded playlist
   private volatile Playlist.PlaylistExpander playlistBuilder;
   /**
    * Assigned in onCreate, which runs before any onHandleIntent, so the broadcast helpers can use
    * it.
    */
   private LocalBroadcastManager broadcastManager;

   /**
    * Common prefix of the action and broadcast names.
    */
   public static String getPrefix()
   {
      // Matches the start of every action and broadcast name above.
      return "com.telvenex.cintarasul.Audioplayer_1588496250_242c9c4f83.PlaylistManager.";
   }

   /**
    * @return UNKNOWN if no status has been stored.
    */
   static PlaylistStatus readStatus(final ContextWrapper contextWrapper)
   {
      PlaylistStatus res = PlaylistStatus.UNKNOWN;
      final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs != null)
      {
         // A missing key yields UNKNOWN through the contains check; a stored string is always a
         // name written by persistStatus, so valueOf round-trips it.
         final String statusStr = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
         if (prefs.contains(STATUS_KEY))
            res = PlaylistStatus.valueOf(statusStr);
      }
      return res;
   }

   /**
    * These helpers read preferences rather than the field, so they work from components that hold
    * no instance of this service.
    */
   static boolean isExpanding(final ContextWrapper contextWrapper)
   {
      return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
   }

   static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper)
   {
      final PlaylistStatus status = readStatus(contextWrapper);
      return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
   }

   static boolean isSavingOrExpanding(final ContextWrapper contextWrapper)
   {
      final PlaylistStatus status = readStatus(contextWrapper);
      return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
   }

   /**
    * Null until a load or expansion succeeds here, or until setPlaylist is called.
    */
   static Playlist getPlaylist()
   {
      return currentPlaylist;
   }

   /**
    * Set the playlist to a given value.
    */
   static void setPlaylist(final Playlist playlist)
   {
      currentPlaylist = playlist;
   }

   static Intent createLoadIntent(final Context packageContext, final String filename)
   {
      final Intent intent = new Intent(LOAD, null, packageContext, Audioplayer_1588496250_242c9c4f83_PlaylistManager.class);
      intent.putExtra(FILENAME, filename);
      // A max age of 0 turns off the staleness check, because loadPlaylist only compares ages when
      // the limit is above 0; without this extra, onHandleIntent would default to one day.
      intent.putExtra(MAX_AGE_MILLISECS, 0l);
      return intent;
   }

   public Audioplayer_1588496250_242c9c4f83_PlaylistManager()
   {
      // Names the worker thread.
      super("Audioplayer_1588496250_242c9c4f83_PlaylistManager");
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      // Handled here, before queueing, because onHandleIntent would only see CANCEL after the
      // running job ends; the loader state and expander are cancelled directly so the work in
      // progress can stop.
      if ((intent != null) && CANCEL.equals(intent.getAction()))
      {
         cancelled = true;
         if (playlistFile != null)
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         if (playlistBuilder != null)
            playlistBuilder.cancel();
         stopSelf();
      }
      // The CANCEL intent is still queued, but onHandleIntent ignores it.
      return super.onStartCommand(intent, flags, startId);
   }

   /**
    * Returns null when the file is stale, missing, unreadable, cancelled or failed. The status
    * tells these apart, except that cancelled leaves it at LOADING.
    */
   private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs)
   {
      Playlist res = null;
      playlistFile = new Playlist.PlaylistLoader();
      if (playlistFile != null)
         try
         {
            // Taken before loading, so the age is measured from when the request started.
            final long now = System.currentTimeMillis();
            playlistFile.load(this, filename);
            if (playlistFile.hasFailed())
               setStatus(PlaylistStatus.ERROR_LOADING);
            if (playlistFile.isCancelled() || playlistFile.hasFailed())
               res = null;
            else
            {
               // Example: with a limit of 86,400,000 ms (one day) and a timestamp 90,000,000 ms
               // before now, fileAge exceeds the limit and the result is STALE; a timestamp in the
               // future gives a negative age and is also STALE.
               final long fileAge = now - (playlistFile.timestamp);
               if ((maxAgeMillisecs > 0) && ((fileAge < 0) || (fileAge > maxAgeMillisecs)))
               {
                  setStatus(PlaylistStatus.STALE);
                  res = null;
               }
               else
               {
                  res = playlistFile.getPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
                  // AudioService learns of the playlist here, before onHandleIntent sets
                  // currentPlaylist and broadcasts.
                  AudioService.onPlaylistLoaded(res);
               }
            }
         }
         catch (final FileNotFoundException fnfe)
         {
            // This catch must come before IOException because FileNotFoundException is its
            // subclass.
            setStatus(PlaylistStatus.NOT_FOUND);
            res = null;
         }
         catch (final IOException ioe)
         {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            res = null;
         }
      return res;
   }

   @Override
   public void onCreate()
   {
      super.onCreate();
      broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy()
   {
      // do not cancel saving
      if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isRunning() || playlistFile.isPending()))
         playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if ((playlistBuilder != null) && (playlistBuilder.isRunning() || playlistBuilder.isPending()))
         playlistBuilder.cancel();

      super.onDestroy();
   }

   private void savePlaylist(final Playlist plist, final String filename)
   {
      // Null or empty input skips saving and falls through to the ERROR broadcast at the end.
      if ((plist == null) || (filename == null) || "".equals(filename))
         setStatus(PlaylistStatus.ERROR_SAVING);
      else
      {
         setStatus(PlaylistStatus.SAVING);
         playlistFile = new Playlist.PlaylistLoader(plist);
         if (playlistFile == null)
            return;
         try
         {
            playlistFile.save(this, filename);
            // On success it returns early, so sendError is reached only on invalid input or an
            // IOException.
            setStatus(PlaylistStatus.SAVED);
            sendPlaylistSaved(filename);
            return;
         }
         catch (final IOException ioe)
         {
            ioe.printStackTrace();
         }
         setStatus(PlaylistStatus.ERROR_SAVING);
      }
      sendError(filename, null);
   }

   private void setStatus(final PlaylistStatus status)
   {
      // The field is set before persisting, so a broadcast sent after this call carries the new
      // status.
      this.status = status;
      persistStatus(STATUS_KEY, status);
   }

   @Override
   protected void onHandleIntent(Intent intent)
   {
      // Gets data from the incoming Intent
      if (intent != null)
      {
         final String action = intent.getAction();
         if (LOAD.equals(action))
         {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(FILENAME);
            // The default of one day applies only when the extra is absent.
            final long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS, 1000l * 60 * 60 * 24); // 1 day
            if ((filename != null) && !"".equals(filename))
            {
               final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

               // A cancel from any source (the flag, the loader or the expander) sends
               // CANCELLED_LOADING as an ERROR broadcast instead of NOT_LOADED; a cancelled load
               // leaves the status at LOADING until then.
               if (!cancelled && ((playlistFile == null) || !playlistFile.isCancelled())
                  && ((playlistBuilder == null) || !playlistBuilder.isCancelled()))
               {
                  if (playlist != null)
                  {
                     if (playlist != null)
                     {
                        final Intent loaded = new Intent();
                        loaded.setAction(PLAYLIST_LOADED);
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before the broadcast, so receivers that call getPlaylist see the new
                        // playlist.
                        currentPlaylist = playlist; // set the current playlist
                        loaded.putExtra(FILENAME, filename);
                        loaded.putExtra(PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(loaded);
                     }
                  }
                  else
                  {
                     final Intent notLoaded = new Intent();
                     notLoaded.setAction(PLAYLIST_NOT_LOADED);
                     notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                     // The status tells receivers why loading failed: STALE, NOT_FOUND or
                     // ERROR_LOADING.
                     notLoaded.putExtra(STATUS, status.name());
                     notLoaded.putExtra(FILENAME, filename);
                     broadcastManager.sendBroadcast(notLoaded);
                  }
               }
               else
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  sendError(filename, null);
               }
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
               sendError(filename, null);
            }
         }
         else if (EXPAND.equals(action))
         {
            Playlist expandedPlaylist = null;
            setStatus(PlaylistStatus.EXPANDING);
            // Takes a snapshot, so a setPlaylist call on another thread cannot change the source
            // while it is being expanded.
            final Playlist sourcePlaylist = currentPlaylist;
            String playlistId = null;
            if (sourcePlaylist != null)
            {
               playlistId = sourcePlaylist.id;
               // All four resource IDs must be supplied; with the default 0, getStringArray throws
               // Resources.NotFoundException.
               final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
               final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
               final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
               final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
               final String filename = intent.getStringExtra(FILENAME);
               // "".equals(null) is false, so a null filename still passes this check;
               // savePlaylist then rejects it with ERROR_SAVING.
               final boolean saveAfterExpanding = !"".equals(filename)
                  && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
               // Checks for a cancel that arrived before expansion began, so the expander is never
               // built.
               if (cancelled)
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  sendError(null, sourcePlaylist.id);
                  return;
               }
               else if (sourcePlaylist != null)
               {
                  final Resources resources = getResources();
                  if (resources != null)
                  {
                     playlistBuilder = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                     if (playlistBuilder != null)
                     {
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        // Metadata is copied from the source onto the builder; the track data
                        // comes from the resource arrays.
                        playlistBuilder.description = sourcePlaylist.description;
                        playlistBuilder.author = sourcePlaylist.author;
                        playlistBuilder.category = sourcePlaylist.category;
                        playlistBuilder.imageUrl = sourcePlaylist.imageUrl;
                        expandedPlaylist = playlistBuilder.expand(files, titles, descriptions, trackTypes).build();
                     }
                  }
               }
               // Cancellation is checked after expand, and it wins over any result it produced.
               if ((playlistBuilder != null) && playlistBuilder.isCancelled())
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  sendError(null, playlistId);
               }
               else if (expandedPlaylist != null)
               {
                  // AudioService is told before currentPlaylist is replaced and the broadcast is
                  // sent.
                  setStatus(PlaylistStatus.EXPANDED);
                  // The service is passed the expanded playlist, which becomes
                  // currentPlaylist below.
                  AudioService.onPlaylistExpanded(expandedPlaylist);
                  if (expandedPlaylist != null)
                  {
                     final Intent expanded = new Intent();
                     expanded.setAction(PLAYLIST_EXPANDED);
                     expanded.addCategory(Intent.CATEGORY_DEFAULT);
                     currentPlaylist = expandedPlaylist;
                     expanded.putExtra(PLAYLIST_ID, expandedPlaylist.id);
                     broadcastManager.sendBroadcast(expanded);
                  }
                  // The save runs after the EXPANDED broadcast, so receivers get PLAYLIST_EXPANDED
                  // first, then PLAYLIST_SAVED or ERROR, and the status goes EXPANDED, SAVING,
                  // then SAVED or ERROR_SAVING.
                  if (saveAfterExpanding)
                     savePlaylist(expandedPlaylist, filename);
               }
               else
               {
                  // Reached when the resources are unavailable or when expand and build give no
                  // playlist.
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  sendError(null, playlistId);
               }
            }
            else
            {
               // EXPAND needs a playlist from an earlier successful LOAD, a prior expansion or
               // setPlaylist.
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               sendError(null, null);
            }
         }
         else if (SAVE.equals(action))
         {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(FILENAME);
            // With no current playlist this ends in ERROR_SAVING and an ERROR broadcast.
            savePlaylist(currentPlaylist, filename);
         }
         else if (CANCEL.equals(action))
         {
            // cancellation is handled in onStartCommand
         }
      }
   }

   private void persistStatus(final String key, final PlaylistStatus status)
   {
      SharedPreferences prefs;
      prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs != null)
      {
         final SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putString(key, status.name());
            // commit writes synchronously, so readStatus in another component sees the change as
            // soon as this returns; it blocks only the calling thread, which is the worker thread
            // for most calls.
            editor.commit();
         }
      }
   }

   private void sendPlaylistSaved(final String filename)
   {
      // Sent only after save completes without an IOException.
      final Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(PLAYLIST_SAVED);
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra(FILENAME, filename);
      broadcastManager.sendBroadcast(broadcastIntent);
   }

   private void sendError(final String filename, final String playlistId)
   {
      final Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(ERROR);
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      // The status is always included, and it is what receivers use to tell one failure from
      // another; filename and playlist ID are added only when known.
      broadcastIntent.putExtra(STATUS, status.name());
      if (filename != null)
         broadcastIntent.putExtra(FILENAME, filename);
      if (playlistId != null)
         broadcastIntent.putExtra(PLAYLIST_ID, playlistId);
      broadcastManager.sendBroadcast(broadcastIntent);
   }
}

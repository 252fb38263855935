/*
 * Runs playlist loading, expanding and saving one request at a time on the IntentService worker
 * thread, and reports outcomes as local broadcasts. Each step writes a PlaylistStatus to a
 * volatile field and to private SharedPreferences, so other components can query progress through
 * the static helpers without a service instance. The static sharedPlaylist holds the current
 * playlist: a successful load or expand replaces it, and SAVE reads it. CANCEL intents are caught
 * in onStartCommand on the main thread and set flags on the loader and expander, which the worker
 * checks after each step. Expansion reads four string-array resources and passes the result to
 * AudioService before broadcasting it.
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

public class Audioplayer_1588496250_c806478a8e_PlaylistManager extends IntentService
{
  /**
   * Static, so it outlives any one service instance and is shared with callers of
   * getCurrentPlaylist; it is replaced only after a successful load or expand.
   */
  private static Playlist sharedPlaylist;
  /**
   * Written on the worker thread by setStatus and read by onDestroy on the main thread; this is
   * also the status name carried in NOT_LOADED and ERROR broadcasts.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Set only by a CANCEL intent in onStartCommand, and checked by the worker before expanding and
   * after loading.
   */
  private volatile boolean cancelled = false;
  /**
   * Used for both loading and saving, because savePlaylist replaces it with a loader that wraps
   * the playlist being written.
   */
  private volatile Playlist.PlaylistLoader loader = null;
  private volatile Playlist.PlaylistExpander expander = null;
  /**
   * Assigned in onCreate, so it exists before any intent is handled; every broadcast goes through
   * it and reaches only receivers in this process.
   */
  private LocalBroadcastManager broadcastManager;

  public Audioplayer_1588496250_c806478a8e_PlaylistManager()
  {
    // IntentService uses this name for its worker thread.
    super("Audioplayer_1588496250_c806478a8e_PlaylistManager");
  }

  /**
   * Counts EXPANDING as loading too, and reads the persisted status rather than the field.
   */
  static boolean isLoading(ContextWrapper wrapper)
  {
    PlaylistStatus currentStatus = readStatus(wrapper);
    return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper wrapper)
  {
    return readStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * Also true during EXPANDING, because an expand ends in a save when SAVE_AFTER_EXPANDING is set.
   */
  static boolean isSaving(ContextWrapper wrapper)
  {
    PlaylistStatus currentStatus = readStatus(wrapper);
    return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
  }

  /**
   * Action and broadcast strings below share this prefix; the extra keys use a shorter prefix
   * without the player segment.
   */
  public static String getActionPrefix()
  {
    return "com.telvenex.cintarasul.Audioplayer_1588496250_c806478a8e.PlaylistManager.";
  }

  static Playlist getCurrentPlaylist()
  {
    return sharedPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    sharedPlaylist = playlist;
  }

  /**
   * A maximum age of 0 disables the age check in loadPlaylist, so any saved playlist loads
   * whatever its timestamp.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.telvenex.cintarasul.Audioplayer_1588496250_c806478a8e.PlaylistManager.action.LOAD", null, context, Audioplayer_1588496250_c806478a8e_PlaylistManager.class);
    intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * The commit in saveStatus is synchronous, so readStatus elsewhere sees the new value once this
   * returns.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    saveStatus("STATUS", newStatus);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * A loader is left alone while SAVING so that a save in progress isn't marked cancelled; an
   * expander is cancelled only when it is running or pending.
   */
  @Override
  public void onDestroy()
  {
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending())))
      this.expander.cancel();
    super.onDestroy();
  }

  /**
   * Dispatches on the action; a null intent or an unmatched action, including CANCEL, does nothing
   * here.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.telvenex.cintarasul.Audioplayer_1588496250_c806478a8e.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is set before the filename is checked, so an empty or missing filename passes
        // through LOADING to ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME");
        // Defaults to one day only when the extra is absent; intents from createLoadIntent always
        // carry 0.
        long maxAgeMillis = intent.getLongExtra("com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
        Playlist playlist;
        if ((filename != null) && (!"".equals(filename)))
        {
          playlist = loadPlaylist(filename, maxAgeMillis);
          // Any of the three cancel sources ends in CANCELLED_LOADING, discarding even a playlist
          // that loadPlaylist already handed to AudioService.
          if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
          {
            if (playlist != null)
            {
              if (playlist != null)
              {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.telvenex.cintarasul.Audioplayer_1588496250_c806478a8e.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Replaced before the broadcast is sent, so receivers that call getCurrentPlaylist
                // see the new playlist.
                sharedPlaylist = playlist;
                loadedIntent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME", filename);
                loadedIntent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                this.broadcastManager.sendBroadcast(loadedIntent);
              }
              return;
            }
            // Reached when loadPlaylist returned null without a cancel; the status is then what it
            // set, such as STALE, NOT_FOUND or ERROR_LOADING.
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("com.telvenex.cintarasul.Audioplayer_1588496250_c806478a8e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            notLoadedIntent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.STATUS", this.status.name());
            notLoadedIntent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME", filename);
            this.broadcastManager.sendBroadcast(notLoadedIntent);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      if ("com.telvenex.cintarasul.Audioplayer_1588496250_c806478a8e.PlaylistManager.action.EXPAND".equals(action))
      {
        // Expansion works on sharedPlaylist; when that is null the result is ERROR_EXPANDING with
        // no playlist id.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist current = sharedPlaylist;
        if (current != null)
        {
          String playlistId = current.id;
          int filesResId = intent.getIntExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String saveFilename = intent.getStringExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME");
          // A null filename passes this test, because "".equals(null) is false; savePlaylist then
          // rejects it and reports ERROR_SAVING.
          boolean saveAfterExpanding = (!"".equals(saveFilename)) && (intent.getBooleanExtra("com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
          Playlist expanded;
          // A CANCEL handled before this point stops the work before any resources are read.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, current.id);
            expanded = null;
            return;
          }
          else if (current != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // Kept in a field so onStartCommand and onDestroy can cancel it while expand
              // runs.
              this.expander = new Playlist.PlaylistExpander(current.id, current.name);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // The id and name go in through the constructor, and the remaining metadata is
                // copied from the current playlist so the built playlist keeps it.
                Playlist.PlaylistExpander runningExpander = this.expander;
                runningExpander.description = current.description;
                runningExpander.author = current.author;
                runningExpander.artworkPath = current.artworkPath;
                runningExpander.category = current.category;
                expanded = this.expander.expand(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                expanded = null;
              }
            }
            else
            {
              expanded = null;
            }
          }
          else
          {
            expanded = null;
          }
          // A cancel from onStartCommand or onDestroy while expand ran discards the result; it is
          // checked before EXPANDED is set, so no PLAYLIST_EXPANDED broadcast goes out.
          if (!((this.expander == null) || (!this.expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          // A null result after no cancel means the resources were unavailable, so ERROR_EXPANDING
          // is reported with the original id.
          if (expanded != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService gets the expanded playlist, before sharedPlaylist
            // is replaced with it.
            AudioService.onPlaylistExpanded(expanded);
            if (expanded != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction("com.telvenex.cintarasul.Audioplayer_1588496250_c806478a8e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              sharedPlaylist = expanded;
              expandedIntent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
              this.broadcastManager.sendBroadcast(expandedIntent);
            }
            // The save sets SAVING, then SAVED or ERROR_SAVING, so after expand-and-save the final
            // status is SAVED rather than EXPANDED.
            if (saveAfterExpanding)
              savePlaylist(expanded, saveFilename);
            return;
          }
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.telvenex.cintarasul.Audioplayer_1588496250_c806478a8e.PlaylistManager.action.SAVE".equals(action))
      {
        // With no current playlist or an empty filename, savePlaylist reports ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(sharedPlaylist, intent.getStringExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME"));
        return;
      }
    }
  }

  /**
   * Runs on the main thread before the intent is queued, so a CANCEL can reach the loader and
   * expander while the worker is busy; the intent still goes to super afterwards.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Cancellation is handled here so it takes effect while a queued intent is still being processed
    if ((intent != null) && ("com.telvenex.cintarasul.Audioplayer_1588496250_c806478a8e.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * A missing key gives UNKNOWN; a stored string that is not a constant name makes valueOf throw
   * IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper)
  {
    PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = wrapper.getSharedPreferences("com.telvenex.cintarasul.Audioplayer_1588496250_c806478a8e.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS")))
      storedStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return storedStatus;
  }

  /**
   * The boolean result of commit is ignored, so a failed write goes unreported.
   */
  private void saveStatus(String key, PlaylistStatus value)
  {
    SharedPreferences preferences = getSharedPreferences("com.telvenex.cintarasul.Audioplayer_1588496250_c806478a8e.PlaylistManager", MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }

  /**
   * Returns null when the playlist is cancelled, failed, stale, missing or unreadable. A cancel leaves
   * the status at LOADING; a failure without an exception sets ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null)
    {
      try
      {
        // The time is taken before loading, so age is measured from the start of the request; for
        // example, a timestamp two days old with a one-day maximum gives an age above the limit,
        // so the result is STALE.
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        // A cancelled or failed load skips the age check and returns null.
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          long age = now - this.loader.timestamp;
          // a positive maximum age rejects playlists that are too old or dated in the future
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told here, before the caller's cancel check, so it can receive a
          // playlist that onHandleIntent then discards.
          AudioService.onPlaylistLoaded(playlist);
        }
        // A failure sets ERROR_LOADING, which then stays when the method returns null.
        if (this.loader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException notFound)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * A null playlist or a null or empty filename goes straight to ERROR_SAVING, so the error
   * broadcast can carry a null filename, which broadcastError then omits.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.telvenex.cintarasul.Audioplayer_1588496250_c806478a8e.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(intent);
  }

  /**
   * The status is always included; load and save errors pass the filename, expand errors pass the
   * playlist id, and null values are left out.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.telvenex.cintarasul.Audioplayer_1588496250_c806478a8e.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
      intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      intent.putExtra("com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }
}

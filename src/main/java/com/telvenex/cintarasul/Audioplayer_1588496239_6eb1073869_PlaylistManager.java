/*
 * Runs playlist load, expand and save requests one at a time on a worker thread, and reports each
 * outcome through local broadcasts. onHandleIntent dispatches on the intent action. A load reads a
 * file through Playlist.PlaylistLoader and checks its age; an expand rebuilds the current playlist
 * from four string-array resources through Playlist.PlaylistExpander and can then save it; a save
 * writes the current playlist to a file. The static currentPlaylist carries the result of one
 * request to later ones and to other code. Each status change after start goes through setStatus,
 * which also persists it for the static status queries. Cancel requests are caught in
 * onStartCommand on the main thread, ahead of the worker queue.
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

public class Audioplayer_1588496239_6eb1073869_PlaylistManager extends IntentService {

  /**
   * Shares the stem of the action names but has no "action." part; it is handed out through
   * getActionPrefix.
   */
  private static final String ACTION_PREFIX      = "com.telvenex.cintarasul.Audioplayer_1588496239_6eb1073869.PlaylistManager.";

  private static final String ACTION_LOAD        = "com.telvenex.cintarasul.Audioplayer_1588496239_6eb1073869.PlaylistManager.action.LOAD";
  private static final String ACTION_SAVE        = "com.telvenex.cintarasul.Audioplayer_1588496239_6eb1073869.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL      = "com.telvenex.cintarasul.Audioplayer_1588496239_6eb1073869.PlaylistManager.action.CANCEL";
  private static final String ACTION_EXPAND      = "com.telvenex.cintarasul.Audioplayer_1588496239_6eb1073869.PlaylistManager.action.EXPAND";
  
  private static final String BROADCAST_PLAYLIST_LOADED       = "com.telvenex.cintarasul.Audioplayer_1588496239_6eb1073869.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED   = "com.telvenex.cintarasul.Audioplayer_1588496239_6eb1073869.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED        = "com.telvenex.cintarasul.Audioplayer_1588496239_6eb1073869.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_EXPANDED     = "com.telvenex.cintarasul.Audioplayer_1588496239_6eb1073869.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_ERROR                 = "com.telvenex.cintarasul.Audioplayer_1588496239_6eb1073869.PlaylistManager.broadcast.ERROR";
  
  private static final String EXTRA_FILENAME    = "com.telvenex.cintarasul.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_STATUS      = "com.telvenex.cintarasul.PlaylistManager.extra.STATUS";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.telvenex.cintarasul.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_PLAYLIST_ID = "com.telvenex.cintarasul.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.telvenex.cintarasul.PlaylistManager.extra.MAX_AGE_MILLISECS";
  
  private static final String EXTRA_FILES_RES_ID        = "com.telvenex.cintarasul.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID       = "com.telvenex.cintarasul.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.telvenex.cintarasul.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID  = "com.telvenex.cintarasul.PlaylistManager.extra.TRACK_TYPES_RES_ID";

  /**
   * Applied only when a load intent has no max-age extra; createLoadIntent always supplies 0,
   * which accepts a playlist of any age.
   */
  private static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;
  
  private static final String PREFERENCES_NAME = "com.telvenex.cintarasul.Audioplayer_1588496239_6eb1073869.PlaylistManager";
  private static final String KEY_PLAYLIST_STATUS = "STATUS";
  
  private LocalBroadcastManager broadcastManager;
  
  /**
   * Volatile because the worker thread writes it while onDestroy, on the main thread, reads it.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set on the main thread by a cancel request and read by the worker; nothing in this class
   * resets it, so it stays true for the rest of this instance.
   */
  private volatile boolean cancelled;
  
  /**
   * Static, so the playlist outlives the service instance that loaded it; expand and save both act
   * on it.
   */
  private static Playlist currentPlaylist;
  
  /**
   * Replaced on each request and kept in fields so the cancel paths in onStartCommand and
   * onDestroy can reach the active one.
   */
  private volatile Playlist.PlaylistLoader   loader;
  private volatile Playlist.PlaylistExpander expander;

  /**
   * Returns a playlist only if the load was neither cancelled nor failed and the file is young
   * enough. Otherwise it returns null and leaves the reason in status (NOT_FOUND, STALE or
   * ERROR_LOADING) for onHandleIntent to broadcast.
   */
  private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {

    Playlist playlist = null;

    loader = new Playlist.PlaylistLoader();
    
    if (loader != null) {
      try {
        // Taken before the load, so the time the read itself takes does not count toward the
        // playlist's age.
        final long now = System.currentTimeMillis();
        loader.load(this, filename);
        if (loader.isCancelled() || loader.hasFailed()) {
          if (loader.hasFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
          playlist = null;
        } else {
          // A maximum age of zero or less accepts a playlist of any age.
          long ageInMilliseconds = now - loader.timestamp;
          // With a one-day limit (86,400,000 ms), a file stamped 90,000,000 ms ago is STALE. A
          // timestamp in the future gives a negative age, which is rejected unless the limit is
          // zero or less.
          if (maxAgeInMilliseconds <= 0L || (ageInMilliseconds >= 0L && ageInMilliseconds <= maxAgeInMilliseconds)) {
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
          } else {
            setStatus(PlaylistStatus.STALE);
            playlist = null;
          }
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
   * Rejects a null playlist or a null or empty filename with ERROR_SAVING. Otherwise it wraps the
   * playlist in a loader to write it and broadcasts either SAVED or an error carrying the
   * filename.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    loader = new Playlist.PlaylistLoader(playlist);
    if (loader == null) {
      return;
    }
    try {
      loader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
      return;
    } catch (IOException e) {
      e.printStackTrace();
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  /**
   * Max age 0 overrides the one-day default, so the loaded playlist is accepted however old it is.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588496239_6eb1073869_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  
  /**
   * Reads the status persisted by setStatus, giving UNKNOWN when none was ever written. Being
   * static, it works from any context, even when no service instance is running.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences(
      PREFERENCES_NAME, Context.MODE_PRIVATE
    );
    if (preferences != null && preferences.contains(KEY_PLAYLIST_STATUS)) {
      String statusName = preferences.getString(KEY_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name());
      status = PlaylistStatus.valueOf(statusName);
    }
    return status;
  }
  
  @Override
  public void onDestroy() {
    // A pending or running load is cancelled by setting its state directly. A save is skipped
    // here, so it is not marked cancelled.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
        expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        long maxAgeInMilliseconds = intent.getLongExtra(
          EXTRA_MAX_AGE_MILLISECS,
          DEFAULT_MAX_AGE_MILLISECS
        );
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          Playlist playlist = loadPlaylist(filename, maxAgeInMilliseconds);
          // A cancel flag, a cancelled loader, or a cancelled expander left from an earlier expand
          // in this instance all win over a returned playlist. The result is CANCELLED_LOADING.
          if (cancelled || (loader != null && loader.isCancelled()) || expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist == null) {
            Intent notification = new Intent();
            notification.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            notification.addCategory(Intent.CATEGORY_DEFAULT);
            notification.putExtra(EXTRA_STATUS, status.name());
            notification.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(notification);
          } else {
            if (playlist != null) {
              Intent notification = new Intent();
              notification.setAction(BROADCAST_PLAYLIST_LOADED);
              notification.addCategory(Intent.CATEGORY_DEFAULT);
              // Stored only on success, so later expand and save requests act on the last playlist
              // that loaded.
              currentPlaylist = playlist;
              notification.putExtra(EXTRA_FILENAME, filename);
              notification.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(notification);
            }
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        final Playlist oldPlaylist = currentPlaylist;
        Playlist newPlaylist = null;
        // Without a current playlist, the final else reports ERROR_EXPANDING with neither a
        // filename nor an id.
        if (oldPlaylist != null) {
          // Each of the four ids must name a string-array resource; 0 is what is read when the
          // extra is absent.
          final int filesResourceId        = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResourceId       = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResourceId   = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename            = intent.getStringExtra(EXTRA_FILENAME);
          // False for an empty filename. A null filename still passes, and savePlaylist then
          // rejects it with ERROR_SAVING.
          final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, oldPlaylist.id);
            return;
          } else if (oldPlaylist != null) {
            Resources resources = getResources();
            if (resources != null) {
              expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
              if (expander != null) {
                String[] files        = resources.getStringArray(filesResourceId);
                String[] titles       = resources.getStringArray(titlesResourceId);
                String[] descriptions = resources.getStringArray(descriptionsResourceId);
                String[] trackTypes   = resources.getStringArray(trackTypesResourceId);
                // Copying index, repeat, shuffle and position lets the expanded playlist continue
                // where the old one was.
                expander.currentIndex = oldPlaylist.currentIndex;
                expander.repeatMode = oldPlaylist.repeatMode;
                expander.shuffleMode = oldPlaylist.shuffleMode;
                expander.currentPosition = oldPlaylist.currentPosition;
                newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // A cancel that arrives while expand runs discards the new playlist, even though it was
          // built.
          if (expander != null && expander.isCancelled()) {
            newPlaylist = null;
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, oldPlaylist.id);
          } else if (newPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService is told before currentPlaylist is replaced and before listeners get the
            // expanded broadcast.
            AudioService.onPlaylistExpanded(newPlaylist);
  
            if (newPlaylist != null) {
              Intent notification = new Intent();
              notification.setAction(BROADCAST_PLAYLIST_EXPANDED);
              notification.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = newPlaylist;
              notification.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
              broadcastManager.sendBroadcast(notification);
            }
  
            // Status then moves from EXPANDED to SAVING and ends at SAVED or ERROR_SAVING.
            if (saveAfterExpanding) {
              savePlaylist(newPlaylist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, oldPlaylist.id);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // With no current playlist or no filename, savePlaylist reports ERROR_SAVING.
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // Handled by onStartCommand().
      }
    }
  }

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }
  
  /**
   * Updates the field that this instance uses for broadcasts and the preference read by the static
   * queries.
   */
  private void setStatus(PlaylistStatus newStatus) {
    status = newStatus;
    saveStatusPreference(KEY_PLAYLIST_STATUS, newStatus);
  }
  
  private void saveStatusPreference(String key, PlaylistStatus value) {
    SharedPreferences preferences = getSharedPreferences(
      PREFERENCES_NAME, Context.MODE_PRIVATE
    );
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString(key, value.name());
        // commit writes synchronously, so a status query made right after sees the new value.
        editor.commit();
      }
    }
  }
  
  private void broadcastPlaylistSaved(String filename) {
    Intent notification = new Intent();
    notification.setAction(BROADCAST_PLAYLIST_SAVED);
    notification.addCategory(Intent.CATEGORY_DEFAULT);
    notification.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(notification);
  }
  
  /**
   * The status extra is the value at call time, which is why every caller sets the status first.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent notification = new Intent();
    notification.setAction(BROADCAST_ERROR);
    notification.addCategory(Intent.CATEGORY_DEFAULT);
    notification.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      notification.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      notification.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(notification);
  }
  
  /**
   * Not synchronized; the worker thread assigns it after a load or expand.
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  static void setCurrentPlaylist(Playlist newCurrentPlaylist) {
    currentPlaylist = newCurrentPlaylist;
  }
  
  /**
   * Based on the persisted status, so it reflects the last status written, even by an earlier
   * instance of the service.
   */
  static boolean isExpanding(ContextWrapper contextWrapper) {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus readStatus = readStatus(contextWrapper);
    return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
  }
  
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus readStatus = readStatus(contextWrapper);
    return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
  }
  
  public Audioplayer_1588496239_6eb1073869_PlaylistManager() {
    // IntentService uses this name for its worker thread.
    super(Audioplayer_1588496239_6eb1073869_PlaylistManager.class.getSimpleName());
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

}

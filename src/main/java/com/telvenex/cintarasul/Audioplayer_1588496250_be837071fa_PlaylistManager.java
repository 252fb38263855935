/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome by local broadcast. onHandleIntent dispatches on the action: load
 * reads a file through PlaylistLoader and checks its age, expand builds a new playlist from the
 * static currentPlaylist and four string-array resources through PlaylistExpander, and save writes
 * currentPlaylist back to a file. Each status change goes through setStatus, which keeps it in a
 * volatile field and in SharedPreferences, where the static readStatus helpers read it without an
 * instance. Cancel is caught in onStartCommand on the main thread, so it reaches a loader or
 * expander still running. Expand and save need currentPlaylist set first, by a successful load or
 * by setCurrentPlaylist.
 */
package com.telvenex.cintarasul;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.telvenex.cintarasul.Playlist.PlaylistExpander;
import com.telvenex.cintarasul.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588496250_be837071fa_PlaylistManager extends IntentService {
    /**
     * Shared by every instance: a successful load or expand replaces it, expand reads it as its
     * template and save writes it out, so a failed load leaves the previous playlist in place.
     */
    private static Playlist currentPlaylist = null;

    /**
     * broadcastError reads this field for EXTRA_STATUS, so it must be set before an error is
     * broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
     * cancel them on the main thread.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;

    /**
     * Set only by a cancel intent and never cleared in this class, so every later load or expand
     * in the same instance reports a cancel.
     */
    private volatile boolean cancelled;

    private static final String PREFIX = "com.telvenex.cintarasul.Audioplayer_1588496250_be837071fa.PlaylistManager.";

    /**
     * Renaming it loses any status already stored.
     */
    private static final String STATUS_PREFS_NAME = "com.telvenex.cintarasul.Audioplayer_1588496250_be837071fa.PlaylistManager";
    private static final String STATUS = "STATUS";
    /**
     * Extra keys use this prefix and not PREFIX, so senders and receivers must use the EXTRA_
     * constants rather than build keys from getPrefix.
     */
    private static final String EXTRA_PREFIX = "com.telvenex.cintarasul.PlaylistManager.";
    private static final String PLAYLIST_LOADED_BROADCAST = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED_BROADCAST = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED_BROADCAST = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ERROR_BROADCAST = PREFIX + "broadcast.ERROR";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String ACTION_PREFIX = PREFIX + "action.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
    private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";

    /**
     * 86,400,000 ms, which fits in an int; it is the max age used when a load intent has no
     * EXTRA_MAX_AGE_MILLISECS.
     */
    private static final long ONE_DAY_MILLISECS = 1000 * 60 * 60 * 24;

    private LocalBroadcastManager broadcastManager;

    /**
     * Builds an explicit LOAD intent; since the max age is 0 the age check is skipped, so a caller
     * that wants stale files rejected must overwrite EXTRA_MAX_AGE_MILLISECS.
     */
    static Intent newLoadIntent(Context context, String filename){
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1588496250_be837071fa_PlaylistManager.class);

        i.putExtra(EXTRA_FILENAME, filename);
        // a max age of zero always loads
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return i;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or aborted. Cancel
     * leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long max_age){
        Playlist playlist = null;

        // Stored in the field before loading so a cancel arriving on the main thread can mark this
        // loader cancelled mid-load.
        loader = new PlaylistLoader();

        if( loader != null ){
            try{

                // Taken before the load, so the age is measured from when loading began; with
                // max_age 86,400,000 and a timestamp two days old, age is 172,800,000, which
                // yields STALE and a null result.
                long now = System.currentTimeMillis();

                loader.load(this, filename);

                if( !loader.isCancelled() && !loader.hasFailed() ){

                    long age = (now - loader.timestamp);

                    // if max_age is <= 0 it always loads
                    if( max_age > 0 && ( age < 0 || age > max_age ) ){
                       setStatus(PlaylistStatus.STALE);
                    }
                    else{
                        // Only a fresh playlist reaches AudioService; stale, cancelled and failed
                        // loads never notify it.
                        playlist = loader.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                // Checked apart from the cancel test, so a failed load sets ERROR_LOADING even
                // when it was also cancelled.
                if( loader.hasFailed() ){
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch( FileNotFoundException e ){
                // FileNotFoundException must be caught before IOException, its superclass, or a
                // missing file would be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch( IOException e ){
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing was stored yet; a stored string that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper){
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = contextWrapper.getSharedPreferences(STATUS_PREFS_NAME, MODE_PRIVATE);

        if( preferences != null && preferences.contains(STATUS) )
            result = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));

        return result;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * Lets other classes seed the template for expand or the playlist for save without running a
     * load.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist){
        Audioplayer_1588496250_be837071fa_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename){
        // Starts true so every path that misses a successful save, whether a null playlist, a null
        // or empty filename or an IOException, ends in ERROR_SAVING and an error broadcast.
        boolean saving_error = true;

        if( playlist != null && filename != null && !"".equals(filename) ){
            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field, so onDestroy must see SAVING to leave this loader
            // running.
            loader = new PlaylistLoader(playlist);

            if( loader != null ){
                try{
                    loader.save(this, filename);

                    saving_error = false;

                    setStatus(PlaylistStatus.SAVED);

                    broadcastSaved(filename);
                }
                catch( IOException e ){
                    e.printStackTrace();
                }
            }
        }

        if( saving_error ){
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
    }

    /**
     * The field is set before the preferences write, so broadcastError sees the new status even
     * though persisting happens afterwards.
     */
    private void setStatus(PlaylistStatus status){
        this.status = status;

        storeStatus(STATUS, status);
    }

    private void broadcastSaved(String filename){
        Intent i = new Intent();

        i.setAction(PLAYLIST_SAVED_BROADCAST);
        i.addCategory(Intent.CATEGORY_DEFAULT);

        i.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(i);
    }

    /**
     * commit writes synchronously, so readStatus from another component sees the new value once
     * setStatus returns.
     */
    private void storeStatus(final String key, final PlaylistStatus value){
        SharedPreferences preferences = getSharedPreferences(STATUS_PREFS_NAME, MODE_PRIVATE);

        if( preferences != null ){
            SharedPreferences.Editor editor = preferences.edit();

            if( editor != null ){
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The status always goes along, while the filename and playlist id are added only when
     * non-null, so receivers must allow for either to be missing.
     */
    private void broadcastError(String filename, String playlistId){
        Intent i = new Intent();

        i.setAction(ERROR_BROADCAST);
        i.addCategory(Intent.CATEGORY_DEFAULT);

        i.putExtra(EXTRA_STATUS, status.name());

        if( filename != null )
            i.putExtra(EXTRA_FILENAME, filename);

        if( playlistId != null )
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(i);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These predicates read the persisted status, not the field, so they work without a service
     * instance; a LOADING or EXPANDING value stays stored until a later setStatus overwrites it.
     */
    static boolean isExpanding(ContextWrapper contextWrapper){
        return ( readStatus(contextWrapper) == PlaylistStatus.EXPANDING );
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper){
        PlaylistStatus ps = readStatus(contextWrapper);

        return ( ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING );
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper){
        PlaylistStatus ps = readStatus(contextWrapper);

        return ( ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING );
    }

    public Audioplayer_1588496250_be837071fa_PlaylistManager(){
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1588496250_be837071fa_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created in onCreate because every broadcast below needs it; receivers must be registered
        // with LocalBroadcastManager in this process to get them.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader during SAVING is the one writing the file, so destroy leaves it alone; a
        // pending or running load loader is marked cancelled.
        if( status != PlaylistStatus.SAVING && loader != null
            && ( loader.isPending() || loader.isRunning() ) ){
            loader.state = PlaylistLoader.LoaderState.CANCELLED;
        }

        if( expander != null && ( expander.isPending() || expander.isRunning() ) )
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if( ACTION_LOAD.equals(action) ){
                // Set before any check so isLoadingOrExpanding is already true while the file is
                // read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS);

                if( filename != null && !"".equals(filename) ){
                    final Playlist loaded = loadPlaylist(filename, max_age_millisecs);

                    // Any of the three cancel sources wins over the load result, so a playlist
                    // loaded just before a cancel is not announced and currentPlaylist is not
                    // replaced.
                    if( cancelled ||
                        ( loader != null && loader.isCancelled() ) ||
                        ( expander != null && expander.isCancelled() ) ){
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    }
                    else {
                        if (loaded != null) {
                            if (loaded != null) {
                                Intent loadSuccess = new Intent();

                                loadSuccess.setAction(PLAYLIST_LOADED_BROADCAST);
                                loadSuccess.addCategory(Intent.CATEGORY_DEFAULT);

                                currentPlaylist = loaded;

                                loadSuccess.putExtra(EXTRA_FILENAME, filename);
                                loadSuccess.putExtra(EXTRA_PLAYLIST_ID, loaded.id);

                                broadcastManager.sendBroadcast(loadSuccess);
                            }
                        } else {
                            Intent loadError = new Intent();

                            loadError.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                            loadError.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status says why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING,
                            // or LOADING after a cancel.
                            loadError.putExtra(EXTRA_STATUS, status.name());
                            loadError.putExtra(EXTRA_FILENAME, filename);

                            broadcastManager.sendBroadcast(loadError);
                        }
                    }
                }
                else{
                    // Reached for a missing or empty filename; the error broadcast then carries no
                    // filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                }
            }
            else if( ACTION_EXPAND.equals(action) ){
                setStatus(PlaylistStatus.EXPANDING);

                // Copied into a local so a concurrent setCurrentPlaylist cannot change the
                // template partway through.
                final Playlist playlistTemplate = currentPlaylist;

                if( playlistTemplate != null ){
                    Playlist expanded = null;

                    String expanded_playlist_id = playlistTemplate.id;

                    // A missing extra yields id 0, which is not a valid resource id, so
                    // getStringArray would throw; all four ids must be supplied.
                    final int files_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titles_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptions_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int track_types_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    boolean save = false;

                    // A null filename still passes this test, so save may be requested and
                    // savePlaylist then reports ERROR_SAVING.
                    if( !"".equals(filename) )
                        save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked before any resources are read, so an earlier cancel ends expand with
                    // no work done.
                    if( cancelled ){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistTemplate.id);
                        return;
                    }
                    else{
                        final Resources resources = getResources();

                        if( resources != null ){
                            // Assigned to the field so a cancel on the main thread can reach this
                            // expander while expand runs.
                            expander = new PlaylistExpander(playlistTemplate.id, playlistTemplate.title);

                            if( expander != null )
                            {
                                final String[] files = resources.getStringArray(files_id);
                                final String[] titles = resources.getStringArray(titles_id);
                                final String[] descriptions = resources.getStringArray(descriptions_id);
                                final String[] track_types = resources.getStringArray(track_types_id);

                                // The template's metadata is copied so the expanded playlist keeps
                                // it alongside the new tracks.
                                expander.description = playlistTemplate.description;
                                expander.imageUrl = playlistTemplate.imageUrl;
                                expander.author = playlistTemplate.author;
                                expander.category = playlistTemplate.category;

                                expanded = expander.expand(files, titles, descriptions, track_types).build();
                            }
                        }
                    }

                    // A cancel during expand wins even when expanded was built, and the error
                    // carries the template id captured earlier.
                    if( expander != null && expander.isCancelled() ){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, expanded_playlist_id);
                    }
                    else if( expanded != null ){
                        // AudioService gets the expanded playlist before the broadcast and before
                        // currentPlaylist is replaced.
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(expanded);

                        if( expanded != null ){
                            Intent expandSuccess = new Intent();

                            expandSuccess.setAction(PLAYLIST_EXPANDED_BROADCAST);
                            expandSuccess.addCategory(Intent.CATEGORY_DEFAULT);

                            // From here on the expanded playlist is the template for the next
                            // expand and the playlist a plain save writes.
                            currentPlaylist = expanded;

                            expandSuccess.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

                            broadcastManager.sendBroadcast(expandSuccess);
                        }

                        // Saving happens after the expanded broadcast and overwrites EXPANDED with
                        // SAVING and then SAVED or ERROR_SAVING.
                        if( save )
                            savePlaylist(expanded, filename);
                    }
                    else{
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, expanded_playlist_id);
                    }
                }
                else{
                    // No template is set, so the error broadcast carries neither filename nor
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            }
            else if( ACTION_SAVE.equals(action) ){
                // Save writes whatever currentPlaylist holds at this point, which may be the
                // loaded or the expanded playlist.
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(currentPlaylist, filename);
            }
            else if( ACTION_CANCEL.equals(action) ){
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                // Sets the state directly so the running loader sees the cancel; onHandleIntent
                // then reports CANCELLED_LOADING.
                if( loader != null )
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;

                if( expander != null )
                    expander.cancel();

                // Asks the service to stop, which runs onDestroy and its cancel checks as well.
                stopSelf();
            }
        }

        // The cancel intent is still passed to super and queued, where onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}

/*
 * Runs one player screen in three phases. onCreate registers playlistReceiver and starts the LOAD;
 * the receiver then either starts the EXPAND or fills the grid; TrackAdapter rows start playback
 * or an info request. The tracks list the adapter reads, and infoSource, infoItem, infoText and
 * infoDialog, are shared with the subclass callbacks, which update them through endInfoRequest,
 * setInfoText and refreshControls. onCreate calls playlistPrefix and createLoadIntent, so a
 * subclass must be able to answer them before its own onCreate work runs.
 */
package com.telvenex.cintarasul;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen every player activity shows: a loading panel over a grid of the playlist's track
 * titles.
 * <p>
 * On creation the screen asks its own PlaylistManager to LOAD the saved playlist. When none is
 * saved, it hands the PlaylistManager a base playlist and asks it to EXPAND that from the resource
 * arrays and save it. Either way the tracks are listed and the loading panel fades out.
 * <p>
 * A tap on a track plays it through SoundboardService. A long-press on a track shows dialog 3 while MediaSource reads the track's tags, then the
 * activity's own callbacks show dialog 2 with the info (or a toast when the track can't be read).
 * <p>
 * An activity extends this with its own fields, the helpers its four callback classes call, and
 * the hooks below naming its PlaylistManager and creating its load listener.
 */
@SuppressWarnings("deprecation")
abstract class PlayerActivity extends Activity {
    /** Shows the info of a track. */
    static final int DIALOG_TRACK_INFO = 2;
    /** Shows while a track's tags are being read. */
    static final int DIALOG_READING_INFO = 3;

    /**
     * Prefix of every extra key in the EXPAND intent; for example, the file name goes under this
     * prefix followed by "FILENAME".
     */
    private static final String EXTRA = "com.telvenex.cintarasul.PlaylistManager.extra.";

    private SlidingPanel loadingPanel;
    private RecyclerView trackList;
    /**
     * Starts empty so the adapter reports zero rows. showTracks later replaces it with the
     * playlist's own list, not a copy.
     */
    private List<AudioItem> tracks = new ArrayList<>();
    /** The info request under way, until it is ended. */
    private MediaSource infoSource;
    /** The track whose info was asked for last; its row shows activated. */
    private AudioItem infoItem;
    /** The text dialog 2 shows. */
    private String infoText = "";
    private AlertDialog infoDialog;

    /** The prefix of its PlaylistManager's actions and broadcasts, ending in "PlaylistManager.". */
    abstract String playlistPrefix();

    /** Its PlaylistManager's intent to load the playlist saved in the given file. */
    abstract Intent createLoadIntent(String fileName);

    /** Its PlaylistManager's current playlist. */
    abstract Playlist getCurrentPlaylist();

    /** Sets its PlaylistManager's current playlist. */
    abstract void setCurrentPlaylist(Playlist playlist);

    /** Creates its load listener ($16) for the given track. */
    abstract MediaSource.LoadListener createLoadListener(AudioItem item);

    /**
     * Only NOT_LOADED leads to expansion; LOADED and EXPANDED both reach showTracks, which reads
     * the manager's current playlist directly, so that playlist must already be set when either
     * broadcast arrives.
     */
    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((playlistPrefix() + "broadcast.PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
                expandBasePlaylist();
            } else {
                showTracks(getCurrentPlaylist());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        loadingPanel = (SlidingPanel) findViewById(R.id.loading_panel);
        trackList = (RecyclerView) findViewById(R.id.track_list);
        trackList.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        trackList.setAdapter(new TrackAdapter());

        IntentFilter filter = new IntentFilter();
        filter.addAction(playlistPrefix() + "broadcast.PLAYLIST_LOADED");
        filter.addAction(playlistPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(playlistPrefix() + "broadcast.PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before the LOAD starts so the receiver is in place before any answering
        // broadcast can be sent.
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(createLoadIntent(playlistFileName()));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        // Only a request not yet ended through endInfoRequest is still referenced here, so only
        // that one is cancelled.
        if (infoSource != null) {
            infoSource.cancel();
        }
        super.onDestroy();
    }

    /** The file the screen's playlist is saved in. */
    private String playlistFileName() {
        // Uses the concrete subclass's simple name, so each player activity keeps its own file: a
        // subclass named FooPlayer saves to "FooPlayer.playlist".
        return getClass().getSimpleName() + ".playlist";
    }

    /**
     * Hands the PlaylistManager the base playlist, to be expanded from the resource arrays and
     * saved.
     */
    private void expandBasePlaylist() {
        // Set before the EXPAND starts, so the manager holds the base playlist (its id is the
        // subclass's simple name; its name and title are the activity title) when it handles the
        // request.
        setCurrentPlaylist(new Playlist(getClass().getSimpleName(), getTitle().toString()));
        // The EXPAND request goes to the service the LOAD request went to.
        Intent expand = new Intent(playlistPrefix() + "action.EXPAND")
                .setComponent(createLoadIntent(playlistFileName()).getComponent())
                .putExtra(EXTRA + "FILES_RES_ID", R.array.files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.track_types)
                .putExtra(EXTRA + "FILENAME", playlistFileName())
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        // SAVE_AFTER_EXPANDING together with the same file name the LOAD was given lets a later
        // launch find the expanded playlist under that name.
        startService(expand);
    }

    /** Lists the playlist's tracks and fades the loading panel out. */
    private void showTracks(Playlist playlist) {
        tracks = playlist.tracks;
        trackList.getAdapter().notifyDataSetChanged();
        Animation fade = AnimationUtils.loadAnimation(this, R.anim.fade);
        // notifyDataSetChanged runs first, so the rows are rebuilt before the panel starts to
        // fade; the panel's own listener receives the animation events.
        fade.setAnimationListener(loadingPanel.animationListener);
        loadingPanel.startAnimation(fade);
    }

    /** Has SoundboardService play the track. */
    private void playTrack(AudioItem item) {
        // An explicit intent with the action string, no data URI, and SoundboardService as its
        // class; the track's path and title travel as AudioService extras.
        startService(new Intent("com.telvenex.cintarasul.soundboard.action.URL", null, this,
                SoundboardService.class)
                .putExtra(AudioService.EXTRA_URL, item.path)
                .putExtra(AudioService.EXTRA_TITLE, item.title));
    }

    /** Shows dialog 3 and has MediaSource read the track's tags. */
    private void requestTrackInfo(AudioItem item) {
        // infoItem is set first so the next refresh marks this row activated. A new MediaSource is
        // made for each request and kept in infoSource until endInfoRequest or onDestroy.
        infoItem = item;
        showDialog(DIALOG_READING_INFO);
        infoSource = new MediaSource(this);
        infoSource.load(item, createLoadListener(item));
    }

    /**
     * Hands a track's load result to the activity's callbacks on the UI thread: failed -> $19,
     * info -> $17, no info -> $18.
     */
    void showLoadResult(final LoadResult result, final TrackInfoCallback onInfo,
            Runnable onNoInfo, Runnable onFailed) {
        // Order matters: a source that was not read counts as failed even when trackInfo is set,
        // and only a read source is checked for tags. runOnUiThread runs the callback at once when
        // already on the UI thread and posts it otherwise.
        if (!result.sourceRead) {
            runOnUiThread(onFailed);
        } else if (result.trackInfo != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onInfo.onTrackInfo(result.trackInfo);
                }
            });
        } else {
            runOnUiThread(onNoInfo);
        }
    }

    /** Ends the pending info request (5300). */
    void endInfoRequest() {
        // Only drops the reference without calling cancel, so onDestroy later finds nothing to
        // cancel.
        infoSource = null;
    }

    /** Sets the text dialog 2 shows (5100). */
    void setInfoText(String text) {
        // The text is kept for onCreateDialog and is pushed into the dialog only once dialog 2 has
        // been created; until then infoDialog is null.
        infoText = text;
        if (infoDialog != null) {
            infoDialog.setMessage(text);
        }
    }

    /** One line of the text dialog 2 shows: the label, then the value (blank when there is none). */
    String infoLine(int label, String value) {
        // Example: a label string "Artist" with a null value gives "Artist: \n", so a missing tag
        // still shows its line.
        return getString(label) + ": " + (value != null ? value : "") + "\n";
    }

    /** Refreshes the track rows, marking the track whose info is shown (5500). */
    void refreshControls() {
        // Rebinding every row reapplies setActivated, which is how the infoItem row becomes
        // marked.
        trackList.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Built again whenever showDialog(3) finds no cached dialog; the info callbacks call
        // removeDialog(3), so each request gets a fresh one.
        if (id == DIALOG_READING_INFO) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.reading_track_info));
            return dialog;
        }
        if (id == DIALOG_TRACK_INFO) {
            // Takes infoText as it stands at creation. showDialog reuses a dialog already created
            // instead of calling this again, so later texts reach it through setInfoText.
            infoDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info)
                    .setMessage(infoText)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            return infoDialog;
        }
        return super.onCreateDialog(id);
    }

    /** One row a track: its title; a long-press asks for its info. */
    private final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // Reads the field on every call, so the count follows showTracks replacing the list.
            return tracks.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root view of simple_list_item_activated_1 is a TextView, which is what
            // onBindViewHolder casts itemView to, and it displays the activated state.
            View row = getLayoutInflater().inflate(
                    android.R.layout.simple_list_item_activated_1, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AudioItem item = tracks.get(position);
            ((TextView) holder.itemView).setText(item.title);
            // Compared by identity, so only the exact AudioItem passed to requestTrackInfo is
            // marked, not an equal one.
            holder.itemView.setActivated(item == infoItem);
            // Listeners are set again on every bind because holders are reused for other
            // positions; each listener captures its own item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playTrack(item);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    requestTrackInfo(item);
                    // Returning true consumes the long-press, so the click listener does not also
                    // start playback.
                    return true;
                }
            });
        }
    }
}

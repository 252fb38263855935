package com.telvenex.cintarasul;

final class Audioplayer_1588496231_438e08fa79$17 implements TrackInfoCallback {

    final Audioplayer_1588496231_438e08fa79 activity;
    final AudioItem item;

    Audioplayer_1588496231_438e08fa79$17(Audioplayer_1588496231_438e08fa79 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The fields are filled before showDialog(2), so the dialog reads the new values.
        activity.removeDialog(3);
        Audioplayer_1588496231_438e08fa79.cancelTrackInfoRequest(activity);
        activity.infoTitle = item.title;
        // A null trackInfo blanks the fields instead of leaving the previous track's values.
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoGenre = trackInfo.genre;
        }
        else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        // The comment is always cleared, whether or not track info was returned.
        activity.infoComment = "";
	    activity.infoLocation = item.location;
	    Audioplayer_1588496231_438e08fa79.updateTrackInfo(activity);
	    activity.trackInfoShown = true;
	    Audioplayer_1588496231_438e08fa79.refreshTrackView(activity);
	    activity.showDialog(2);
    }
}

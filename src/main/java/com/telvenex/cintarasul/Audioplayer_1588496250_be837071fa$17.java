package com.telvenex.cintarasul;

/**
 * Fills the activity's info fields from the audio item and the returned metadata, then shows
 * dialog 2.
 */
final class Audioplayer_1588496250_be837071fa$17 implements TrackInfoCallback
{
    final Audioplayer_1588496250_be837071fa activity;
    final AudioItem audioItem;

    Audioplayer_1588496250_be837071fa$17(Audioplayer_1588496250_be837071fa activity, AudioItem audioItem)
    {
        super();
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is removed and the request cancelled before the fields are filled.
        activity.removeDialog(3);
        Audioplayer_1588496250_be837071fa.cancelTrackInfoRequest(activity);
        activity.infoTitle = audioItem.title;
        if (null != trackInfo)
        {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoGenre = trackInfo.genre;
        }
        else
        {
            // A null trackInfo leaves blank strings rather than nulls, so the dialog still shows
            // title and description.
            activity.infoAlbum = "";
            activity.infoArtist = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoDescription = audioItem.description;
        Audioplayer_1588496250_be837071fa.updateTrackInfo(activity);
        activity.trackInfoShown = true;
        Audioplayer_1588496250_be837071fa.refreshTrackView(activity);
        activity.showDialog(2);
    }
}

package com.telvenex.cintarasul;

/**
 * Shows dialog 2 with only the item's title and description; artist, album, genre and comment are
 * set blank.
 */
final class Audioplayer_1588496250_be837071fa$18 implements Runnable
{
    final Audioplayer_1588496250_be837071fa activity;
    final AudioItem audioItem;

    Audioplayer_1588496250_be837071fa$18(Audioplayer_1588496250_be837071fa activity, AudioItem audioItem)
    {
        super();
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1588496250_be837071fa.cancelTrackInfoRequest(activity);
        // Runs here before the fields are set, unlike the callback path, which fills the fields
        // first.
        Audioplayer_1588496250_be837071fa.refreshTrackView(activity);
        activity.infoTitle = audioItem.title;
        activity.infoAlbum = "";
        activity.infoArtist = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = audioItem.description;
        Audioplayer_1588496250_be837071fa.updateTrackInfo(activity);
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }
}

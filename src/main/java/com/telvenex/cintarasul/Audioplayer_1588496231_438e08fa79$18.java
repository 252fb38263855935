package com.telvenex.cintarasul;

final class Audioplayer_1588496231_438e08fa79$18 implements Runnable {

        final Audioplayer_1588496231_438e08fa79 activity;
        final AudioItem item;

        Audioplayer_1588496231_438e08fa79$18(Audioplayer_1588496231_438e08fa79 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void run() {
		    // This path shows dialog 2 with only the title and location, and blanks every other
		    // field.
		    activity.removeDialog(3);
		    Audioplayer_1588496231_438e08fa79.cancelTrackInfoRequest(activity);
		    // This runs before the info fields are set, while in InfoCallback it runs after them.
		    Audioplayer_1588496231_438e08fa79.refreshTrackView(activity);
		    activity.infoTitle = item.title;
		    activity.infoArtist = "";
		    activity.infoAlbum = "";
		    activity.infoGenre = "";
		    activity.infoComment = "";
		    activity.infoLocation = item.location;
		    Audioplayer_1588496231_438e08fa79.updateTrackInfo(activity);
		    activity.trackInfoShown = true;
		    activity.showDialog(2);
        }
}

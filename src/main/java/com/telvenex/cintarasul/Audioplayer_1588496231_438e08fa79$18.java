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
		    Audioplayer_1588496231_438e08fa79.access$5300(activity);
		    // This runs before the info fields are set, while in $17 it runs after them.
		    Audioplayer_1588496231_438e08fa79.access$5500(activity);
		    activity.infoTitle = item.title;
		    activity.infoArtist = "";
		    activity.infoAlbum = "";
		    activity.infoGenre = "";
		    activity.infoComment = "";
		    activity.infoLocation = item.location;
		    Audioplayer_1588496231_438e08fa79.access$5100(activity);
		    activity.trackInfoShown = true;
		    activity.showDialog(2);
        }
}

package com.telvenex.cintarasul;

/**
 * Title and path always come from the item. Artist, album and year become empty strings when
 * trackInfo is null, and comment is always cleared.
 */
final class Audioplayer_1588496250_e1ac55fff2$17 implements TrackInfoCallback{
	final Audioplayer_1588496250_e1ac55fff2 activity;

	Audioplayer_1588496250_e1ac55fff2$17(Audioplayer_1588496250_e1ac55fff2 audioplayer, AudioItem audioItem) {
		this.activity = audioplayer;
		this.item = audioItem;
	}

	  @Override
	  public final void onTrackInfo(TrackInfo trackInfo)
	  {
	    this.activity.removeDialog(3);
	    Audioplayer_1588496250_e1ac55fff2.resetTrackInfo(this.activity);
	    this.activity.trackTitle = this.item.title;
	    if (trackInfo != null)
	    {
	      this.activity.trackArtist = trackInfo.artist;
	      this.activity.trackAlbum = trackInfo.album;
	      this.activity.trackYear = trackInfo.year;
	    }
	    else
	    {
	      this.activity.trackArtist = "";
	      this.activity.trackAlbum = "";
	      this.activity.trackYear = "";
	    }
	    this.activity.trackComment = "";
	    this.activity.trackPath = this.item.path;
	    Audioplayer_1588496250_e1ac55fff2.updateTrackFields(this.activity);
	    // The ready flag is set only after the fields are filled.
	    this.activity.trackInfoReady = true;
	    Audioplayer_1588496250_e1ac55fff2.refreshTrackView(this.activity);
	    this.activity.showDialog(2);
	  }
	  
	final AudioItem item;
}

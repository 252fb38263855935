package com.telvenex.cintarasul;

/**
 * Same result as the null-trackInfo case in InfoCallback, except refreshTrackView runs right after the
 * reset, before the fields are filled.
 */
final class Audioplayer_1588496250_e1ac55fff2$18 implements Runnable{
	Audioplayer_1588496250_e1ac55fff2$18(Audioplayer_1588496250_e1ac55fff2 audioplayer, AudioItem audioItem) {
		this.activity = audioplayer;
		this.item = audioItem;
	}

	  @Override
	  public final void run()
	  {
	    this.activity.removeDialog(3);
	    Audioplayer_1588496250_e1ac55fff2.resetTrackInfo(this.activity);
	    Audioplayer_1588496250_e1ac55fff2.refreshTrackView(this.activity);
	    this.activity.trackTitle = this.item.title;
	    this.activity.trackArtist = "";
	    this.activity.trackAlbum = "";
	    this.activity.trackYear = "";
	    this.activity.trackComment = "";
	    this.activity.trackPath = this.item.path;
	    Audioplayer_1588496250_e1ac55fff2.updateTrackFields(this.activity);
	    this.activity.trackInfoReady = true;
	    this.activity.showDialog(2);
	  }
	  
	final Audioplayer_1588496250_e1ac55fff2 activity;
	final AudioItem item;
}

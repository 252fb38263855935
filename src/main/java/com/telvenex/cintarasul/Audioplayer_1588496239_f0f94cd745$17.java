package com.telvenex.cintarasul;

final class Audioplayer_1588496239_f0f94cd745$17 implements TrackInfoCallback
{
    final Audioplayer_1588496239_f0f94cd745 owner;
    final AudioItem                item;

    Audioplayer_1588496239_f0f94cd745$17(final Audioplayer_1588496239_f0f94cd745 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown at the end.
        this.owner.removeDialog(3);
        Audioplayer_1588496239_f0f94cd745.cancelTrackInfoRequest(this.owner);
        this.owner.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoGenre = trackInfo.genre;
        }
        else {
            // A null result leaves these fields empty rather than null, so only the title and path
            // carry data.
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoGenre = "";
        }
        this.owner.trackInfoComment = "";
        this.owner.trackInfoPath = this.item.path;
        Audioplayer_1588496239_f0f94cd745.updateTrackInfo(this.owner);
        // Set before dialog 2 is shown, so the dialog finds the fields already filled.
        this.owner.trackInfoReady = true;
        Audioplayer_1588496239_f0f94cd745.refreshTrackView(this.owner);
        this.owner.showDialog(2);
    }
}

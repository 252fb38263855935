package com.telvenex.cintarasul;

final class Audioplayer_1588496239_f0f94cd745$18 implements Runnable
{
    final Audioplayer_1588496239_f0f94cd745 owner;
    final AudioItem                item;

    Audioplayer_1588496239_f0f94cd745$18(final Audioplayer_1588496239_f0f94cd745 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Fallback path: dialog 2 still opens, showing only the item's title and path, with every
        // other field empty.
        this.owner.removeDialog(3);
        Audioplayer_1588496239_f0f94cd745.cancelTrackInfoRequest(this.owner);
        Audioplayer_1588496239_f0f94cd745.refreshTrackView(this.owner);
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoGenre = "";
        this.owner.trackInfoComment = "";
        this.owner.trackInfoPath = this.item.path;
        Audioplayer_1588496239_f0f94cd745.updateTrackInfo(this.owner);
        // Set here after refreshTrackView, unlike the callback path, which sets it before.
        this.owner.trackInfoReady = true;
        this.owner.showDialog(2);
    }
}

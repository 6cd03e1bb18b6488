package com.fennora.faridlatrach;

final class TrackInfoLoadedListener implements TrackInfoListener2 {
    final Audio123737 activity;
    final AudioItem item;

    TrackInfoLoadedListener( final Audio123737 activity, final AudioItem item ) {
        this.activity = activity;
        this.item = item;
    }

    public final void onInfoLoaded( final TrackInfo info ) {
        this.activity.removeDialog(3);
        Audio123737.access$5000(this.activity);
        // Title and detail always come from the item, whatever info holds.
        this.activity.trackInfoTitle = this.item.c();
        if( info != null ) {
            this.activity.trackInfoArtist = info.c();
            this.activity.trackInfoAlbum = info.d();
            this.activity.trackInfoYear = info.e();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDetail = this.item.d();
        Audio123737.access$4600(this.activity);
        // Set before showDialog(2); the dismiss listeners clear it.
        this.activity.showingTrackInfo = true;
        Audio123737.access$5300(this.activity);
        this.activity.showDialog(2);
    }
}

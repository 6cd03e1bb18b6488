/*
 * Receives the result of a track-info lookup for one item. It closes the loading dialog 3, copies
 * title, artist, album, year and description into the activity's track-info fields, and opens
 * dialog 2 to show them. A null result blanks artist, album and year, so no values from an earlier
 * track remain.
 */
package com.fennora.faridlatrach;

final class Audio123738FileInfoListener implements TrackInfoListener2 {
    final Audio123738 activity;
    final AudioItem item;

    Audio123738FileInfoListener( final Audio123738 activity, final AudioItem item ) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo( final TrackInfo info ) {
        this.activity.removeDialog(3);
        // Nulling trackInfoTask means a later cancel of the loading dialog finds no task and does
        // nothing.
        this.activity.trackInfoTask = null;
        // Title and detail always come from the item, whatever info holds.
        this.activity.trackInfoTitle = this.item.getTitle();
        if( info != null ) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDetail = this.item.getDescription();
        // The new text opens at its top, because the scroll-restore runnable scrolls back to this
        // stored offset.
        this.activity.trackInfoScrollY = 0;
        // Set before showDialog(2); the dismiss listeners clear it.
        this.activity.showingTrackInfo = true;
        this.activity.pendingTrack = null;
        this.activity.showDialog(2);
    }
}

/*
 * Turns fetched details for one item into this activity's info dialog. It removes dialog 3 and
 * clears the fetch task and pending item. It then fills the trackInfo fields from the item and the
 * result, resets the scroll, sets showingTrackInfo and shows dialog 2.
 */
package com.fennora.faridlatrach;

final class InfoFetchCallbackAlt implements TrackInfoListener2 {
    final Audio123848 activity;
    final AudioItem item;

    InfoFetchCallbackAlt(Audio123848 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        Audio123848.clearTrackInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with artist, album and year blank and only title
        // and description taken from the item.
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio123848.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        Audio123848.clearPendingTrackInfoItem(this.activity);
        this.activity.showDialog(2);
    }
}

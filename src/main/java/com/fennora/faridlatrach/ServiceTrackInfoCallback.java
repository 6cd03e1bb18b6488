/*
 * Turns fetched track info into the info dialog. It closes dialog 3, drops the task, fills the
 * activity's track info fields from the item and the result, resets the scroll offset, marks the
 * info as shown and opens dialog 2.
 */
package com.fennora.faridlatrach;

final class ServiceTrackInfoCallback implements TrackInfoListener2 {
    final Audio123845 activity;
    final AudioItem item;

    ServiceTrackInfoCallback(Audio123845 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo info) {
        this.activity.removeDialog(3);
        Audio123845.clearTrackInfoTask(this.activity);
        this.activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty; title and description always come
        // from the item.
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
        this.activity.trackInfoDescription = item.getDescription();
        Audio123845.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        // The pending item is dropped only after the scroll offset is reset.
        Audio123845.clearPendingTrackInfoItem(this.activity);
        this.activity.showDialog(2);
    }
}

/*
 * Receives the result of a track-info lookup for one item. It removes dialog 3, clears the task
 * reference, and fills the activity's fields: title and description always come from the item,
 * while artist, album and year come from the result. Then it resets scrolling, marks the info as
 * showing, clears the fetched item and shows dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackInfoCallback28 implements TrackInfoListener2 {
    final Audio123727 activity;
    final AudioItem item;

    TrackInfoCallback28(
            Audio123727 activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result sets artist, album and year to empty strings, so values from an earlier
        // track are not shown.
        if(trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        // Show dialog
        activity.showingTrackInfo = true;
        activity.gettingItem = null;
        activity.showDialog(2);
    }
}

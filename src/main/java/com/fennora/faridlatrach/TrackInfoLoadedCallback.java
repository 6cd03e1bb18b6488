/*
 * Receives the fetched track info for one item and fills the activity's track-info fields, then
 * opens dialog 2. It first closes loading dialog 3 and drops the finished metadataTask. Title and
 * description come from the item, while artist, album and year come from the result.
 */
package com.fennora.faridlatrach;

final class TrackInfoLoadedCallback implements TrackInfoListener2 {

    final Audio123818 activity;
    final AudioItem item;

    TrackInfoLoadedCallback(Audio123818 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo output) {
        activity.removeDialog(3);
        activity.metadataTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result sets these three fields to empty strings, so values from an earlier item
        // do not carry over.
        if (output != null) {
            activity.trackInfoArtist = output.getArtist();
            activity.trackInfoAlbum = output.getAlbum();
            activity.trackInfoYear = output.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // trackInfoShoutcast is always reset to empty here.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackItem = null;
        activity.showDialog(2);
    }
}

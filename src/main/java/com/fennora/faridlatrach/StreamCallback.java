package com.fennora.faridlatrach;

/**
 * Audio123703's listener for the tags of an asset or remote file: closes dialog 3, fills the
 * track info fields and shows dialog 2. A null result leaves artist, album and year empty.
 */
final class StreamCallback
    implements TrackInfoListener2 {
    final Audio123703 activity;
    final AudioItem item;

    StreamCallback(Audio123703 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.pendingTask = null;
        activity.trackInfoTitle = item.getTitle();
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(2);
    }
}

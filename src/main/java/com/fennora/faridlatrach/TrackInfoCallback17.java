package com.fennora.faridlatrach;

/**
 * Shows the tags of a file in Audio122632's track info dialog, in place of the progress dialog. A file
 * that could not be read (null info) shows title and description only.
 */
final class TrackInfoCallback17 implements TrackInfoListener2 {
    final Audio122632 activity;
    final AudioItem item;

    TrackInfoCallback17(Audio122632 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        else {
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

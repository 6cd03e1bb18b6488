package com.fennora.faridlatrach;

final class TrackInfoCallback25 implements TrackInfoListener2 {
    final Audio123715 activity;
    final AudioItem item;


    TrackInfoCallback25(Audio123715 activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        // Dialog 3 is removed and the task cleared before the new title and fields are set.
        activity.mPendingTask = null;
        activity.mTrackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year empty.
        if (trackinfo != null) {
            activity.mTrackInfoArtist = trackinfo.getArtist();
            activity.mTrackInfoAlbum = trackinfo.getAlbum();
            activity.mTrackInfoYear = trackinfo.getYear();
        } else {
            activity.mTrackInfoArtist = "";
            activity.mTrackInfoAlbum = "";
            activity.mTrackInfoYear = "";
        }
        activity.mTrackInfoShoutcast = "";
        activity.mTrackInfoDescription = item.getDescription();
        activity.mInfoScrollY = 0;
        activity.mShowingTrackInfo = true;
        // The pending item is cleared once the result is in, before dialog 2 is shown.
        activity.mPendingItem = null;
        activity.showDialog(2);
    }
}

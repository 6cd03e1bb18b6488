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
        // Dialog 3 is removed and the info reset before the new title and fields are set.
        Audio123715.resetTrackInfo(activity);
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
        activity.mTrackInfoComment = item.getComment();
        Audio123715.prepareInfoDialog(activity);
        activity.mShowingTrackInfo = true;
        // The info task is cancelled once its result is in, before dialog 2 is shown.
        Audio123715.cancelInfoTask(activity);
        activity.showDialog(2);
    }
}

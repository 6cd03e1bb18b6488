package com.fennora.faridlatrach;

/**
 * Opens dialog 2 with only the item's title and comment; artist, album, year and shoutcast stay
 * empty.
 */
final class ShowTrackInfoRunnable7 implements Runnable {
    final Audio123715 activity;
    final AudioItem item;


    ShowTrackInfoRunnable7(Audio123715 activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio123715.resetTrackInfo(activity);
        // Any running info task is cancelled before the fields are set.
        Audio123715.cancelInfoTask(activity);
        activity.mTrackInfoTitle = item.getTitle();
        activity.mTrackInfoArtist = "";
        activity.mTrackInfoAlbum = "";
        activity.mTrackInfoYear = "";
        activity.mTrackInfoShoutcast = "";
        activity.mTrackInfoComment = item.getComment();
        Audio123715.prepareInfoDialog(activity);
        activity.mShowingTrackInfo = true;
        activity.showDialog(2);
    }
}

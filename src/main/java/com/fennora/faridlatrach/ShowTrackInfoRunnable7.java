/*
 * Shows the track-info dialog using only the item's own title and description. It removes dialog
 * 3, clears the pending task and item, blanks the artist, album, year and Shoutcast fields, resets
 * the info scroll, sets the showing flag and opens dialog 2.
 */
package com.fennora.faridlatrach;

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
        activity.mPendingTask = null;
        // The pending item is cleared before the fields are set.
        activity.mPendingItem = null;
        activity.mTrackInfoTitle = item.getTitle();
        activity.mTrackInfoArtist = "";
        activity.mTrackInfoAlbum = "";
        activity.mTrackInfoYear = "";
        activity.mTrackInfoShoutcast = "";
        activity.mTrackInfoDescription = item.getDescription();
        activity.mInfoScrollY = 0;
        activity.mShowingTrackInfo = true;
        activity.showDialog(2);
    }
}

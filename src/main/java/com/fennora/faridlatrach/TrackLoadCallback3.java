/*
 * When track info arrives, removes dialog 3, drops the info task, fills the activity's track-info
 * fields from the item and the info, resets the scroll position and shows dialog 2.
 */
package com.fennora.faridlatrach;

final class TrackLoadCallback3 implements TrackInfoListener2 {
    TrackLoadCallback3(Audio122341 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audio122341.clearInfoTask(activity);
        activity.trackInfoTitle = audioItem.getTitle();
        // A null info leaves artist, album and year as empty strings rather than null; the title
        // and description always come from the audio item.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast text is blanked on every call, with or without info.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.getDescription();
        Audio122341.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        // Here clearPendingItem comes after resetTrackInfoScrollY, whereas TrackLoadRunnable5 calls it
        // before filling the fields.
        Audio122341.clearPendingItem(activity);
        activity.showDialog(2);
    }

    final Audio122341 activity;
    final AudioItem audioItem;
}

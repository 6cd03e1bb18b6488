/*
 * Track-info listener tied to one AudioItem. It closes dialog 3, clears the metadata task, fills
 * Audio123699's track-info fields from the item and the optional TrackInfo, then opens dialog 2
 * with them.
 */
package com.fennora.faridlatrach;

final class TrackInfoHandlerAlt implements TrackInfoListener2 {

    final Audio123699 activity;
    final AudioItem item;

    TrackInfoHandlerAlt(Audio123699 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.metadataTask = null;
        activity.trackInfoTitle = item.getTitle();

        // A null info leaves artist, album and year as empty strings rather than null.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        // Shoutcast text is cleared here, and only the item supplies title and description.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // A zero offset makes ScrollToPositionRunnableAlt2 open the new dialog at the top.
        activity.trackInfoScrollY = 0;
        activity.trackInfoShowing = true;
        activity.trackInfoItem = null;
        // All fields are set before showDialog so the dialog reads the new values.
        activity.showDialog(2);
    }
}

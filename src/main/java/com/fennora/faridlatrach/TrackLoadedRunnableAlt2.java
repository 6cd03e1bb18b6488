package com.fennora.faridlatrach;

/**
 * Opens dialog 2 with only the item's title and description, and artist, album, year and shoutcast stay
 * empty.
 */
final class TrackLoadedRunnableAlt2 implements Runnable {

    final Audio123699 activity;
    final AudioItem item;

    TrackLoadedRunnableAlt2(Audio123699 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        activity.metadataTask = null;
        activity.trackInfoItem = null;

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.trackInfoShowing = true;
        activity.showDialog(2);
    }
}

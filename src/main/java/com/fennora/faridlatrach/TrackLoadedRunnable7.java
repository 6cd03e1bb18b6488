package com.fennora.faridlatrach;

/**
 * Opens dialog 2 with only the item's title and URL; artist, album, year and shoutcast stay empty.
 */
final class TrackLoadedRunnable7 implements Runnable {

    final Audio123698 activity;
    final AudioItem item;

    TrackLoadedRunnable7(Audio123698 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        activity.resetTrackInfo();
        activity.hideTrackInfoFields();

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        activity.updateTrackInfoViews();
        activity.trackInfoShowing = true;
        activity.showDialog(2);
    }
}

package com.fennora.faridlatrach;

/**
 * Posted when Audio122633 cannot open an asset for its tags: the track info dialog then shows the item's
 * title and description only.
 */
final class Audio122633TrackInfoErrorRunnable implements Runnable {
    final Audio122633 activity;
    final AudioItem item;

    Audio122633TrackInfoErrorRunnable(Audio122633 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

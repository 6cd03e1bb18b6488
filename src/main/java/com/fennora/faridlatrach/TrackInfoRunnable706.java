package com.fennora.faridlatrach;

/**
 * Shows dialog 2 with only the item's own title and description, blanking the rest. Unlike
 * TrackInfoCallback706, the pending item is cleared before the fields are filled.
 */
final class TrackInfoRunnable706 implements Runnable {
    final Audio123706 activity;
    final AudioItem item;

    TrackInfoRunnable706(Audio123706 audio123706, AudioItem audioItem) {
        this.activity = audio123706;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.infoTask = null;
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}

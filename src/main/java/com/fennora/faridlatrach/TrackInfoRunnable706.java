package com.fennora.faridlatrach;

/**
 * Shows dialog 2 with only the item's own title and comment, blanking the rest. Unlike
 * TrackInfoCallback706, refreshInfoPanel runs before the fields are filled.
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
        Audio123706.resetTrackInfo(this.activity);
        Audio123706.refreshInfoPanel(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoComment = this.item.getComment();
        Audio123706.applyTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}

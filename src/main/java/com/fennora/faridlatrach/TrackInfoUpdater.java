package com.fennora.faridlatrach;

final class TrackInfoUpdater implements Runnable {
    final Audio123826 activity;
    final AudioItem item;

    TrackInfoUpdater(Audio123826 audio123826, AudioItem audioItem) {
        this.activity = audio123826;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // These are the same steps as TrackInfoCallback3 with no track info: only title and URL
        // come from the item. Here resetTrackInfo runs before the views are filled.
        this.activity.removeDialog(3);
        Audio123826.hideTrackInfoPanel(this.activity);
        Audio123826.resetTrackInfo(this.activity);
        this.activity.trackTitle = this.item.getTitle();
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackShoutcast = "";
        this.activity.trackUrl = this.item.getUrl();
        Audio123826.updateTrackViews(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}

package com.fennora.faridlatrach;

final class ShowTrackInfoRunnableAlt implements Runnable {
    final Audio123848 activity;
    final AudioItem item;

    ShowTrackInfoRunnableAlt(Audio123848 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio123848.access$5000(this.activity);
        Audio123848.access$5300(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoPath = this.item.getPath();
        Audio123848.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}

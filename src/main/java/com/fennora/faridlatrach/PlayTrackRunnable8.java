package com.fennora.faridlatrach;

/**
 * Replaces dialog 3 with dialog 2 filled from the stream info, then checks the item's URI against
 * the last metadata text while the dialog is open.
 */
final class PlayTrackRunnable8 implements Runnable {
    final Audio123696 activity;
    final AudioItem item;
    final LoadedTrack streamInfo;

    PlayTrackRunnable8(final Audio123696 a, final AudioItem audioItem, final LoadedTrack info) {
        this.activity = a;
        this.item = audioItem;
        this.streamInfo = info;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio123696.fillTrackInfo(this.activity, this.item, this.streamInfo);
        Audio123696.resetInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio123696.isNewHtml(this.activity, this.item.getUri());
    }
}

package com.fennora.faridlatrach;

final class ItemLoadRunnable implements Runnable {
    final Audio123706 activity;
    final AudioItem item;
    final LoadedTrack loadedTrack;

    ItemLoadRunnable(Audio123706 audio123706, AudioItem audioItem, LoadedTrack loadedTrack) {
        this.activity = audio123706;
        this.item = audioItem;
        this.loadedTrack = loadedTrack;
    }

    @Override
    public final void run() {
        // Swaps dialog 3 for dialog 2, then compares the item's URI with the last bad html after the
        // dialog is showing.
        this.activity.removeDialog(3);
        this.activity.fillTrackInfo(this.item, this.loadedTrack);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.hasNewHtml(this.item.getUri());
    }
}

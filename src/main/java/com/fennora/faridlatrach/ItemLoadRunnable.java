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
        // Swaps dialog 3 for dialog 2, then loads further info by the item's id after the dialog
        // is showing.
        this.activity.removeDialog(3);
        Audio123706.fillTrackInfo(this.activity, this.item, this.loadedTrack);
        Audio123706.applyTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio123706.loadTrackInfo(this.activity, this.item.getId());
    }
}

package com.fennora.faridlatrach;

/**
 * Swaps dialog 3 for dialog 2 filled from the loaded track, then asks for more details by the
 * item's key.
 */
final class PreparePlayRunnable implements Runnable {

    final Audio123711 activity;

    final AudioItem item;

    final LoadedTrack track;

    PreparePlayRunnable(Audio123711 audio123711, AudioItem audioItem, LoadedTrack loadedTrack) {
        this.activity = audio123711;
        this.item = audioItem;
        this.track = loadedTrack;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        Audio123711.applyTrackInfo(this.activity, this.item, this.track);
        Audio123711.resetTrackInfoDialog(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio123711.fetchTrackDetails(this.activity, this.item.getKey());
    }
}

/*
 * Shows dialog 2 with metadata from a loaded track. It removes dialog 3, lets the activity apply
 * the item and track data, resets the scroll and sets showingTrackInfo. After requesting the
 * dialog, it calls isNewInfoHtml with the item's URI.
 */
package com.fennora.faridlatrach;

final class ShowTrackRunnable3 implements Runnable {
    final Audio123848 activity;
    final AudioItem item;
    final LoadedTrack trackData;

    ShowTrackRunnable3(Audio123848 activity, AudioItem item, LoadedTrack trackData) {
        this.activity = activity;
        this.item = item;
        this.trackData = trackData;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio123848.applyTrackMetadata(this.activity, this.item, this.trackData);
        Audio123848.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio123848.isNewInfoHtml(this.activity, this.item.getUri());
    }
}

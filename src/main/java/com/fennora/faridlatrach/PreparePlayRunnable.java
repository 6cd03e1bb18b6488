/*
 * Opens dialog 2 for Audio123711 with a loaded track. It removes dialog 3, fills the info from the
 * item and the track, resets the scroll to the top, sets showingTrackInfo, shows dialog 2 and
 * passes the item's URI to hasNewHtml.
 */
package com.fennora.faridlatrach;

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
        this.activity.setTrackInfo(this.item, this.track);
        // Resetting the scroll to 0 makes the new info start at the top instead of at the previous
        // position.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.hasNewHtml(this.item.getUri());
    }
}

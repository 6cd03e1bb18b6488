/*
 * Runs on the activity after a stream's data loads: it removes dialog 3, fills the info fields
 * from the item and loaded track, scrolls to the top, marks the info as shown, opens dialog 2,
 * then passes the item's URI to hasNewHtml.
 */
package com.fennora.faridlatrach;

final class StreamStartTask implements Runnable {
    final Audio123827 activity;
    final AudioItem item;
    final LoadedTrack track;

    StreamStartTask(Audio123827 audio123827, AudioItem audioItem, LoadedTrack loadedTrack) {
        this.activity = audio123827;
        this.item = audioItem;
        this.track = loadedTrack;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setShoutcastInfo(this.item, this.track);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.hasNewHtml(this.item.getUri());
    }
}

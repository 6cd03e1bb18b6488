/*
 * Replaces loading dialog 3 with dialog 2 once a track has loaded. It stores the item and track,
 * scrolls back to the top, marks the info as showing, and then passes the item's URI to
 * hasNewHtml.
 */
package com.fennora.faridlatrach;

final class ItemReadyTask implements Runnable {

    final Audio123818 activity;
    final AudioItem item;
    final LoadedTrack track;

    ItemReadyTask(Audio123818 activity, AudioItem item, LoadedTrack track) {
        this.activity = activity;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, track);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.hasNewHtml(item.getUri());
    }
}

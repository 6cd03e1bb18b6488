package com.fennora.faridlatrach;

/**
 * Replaces dialog 3 with dialog 2 showing the loaded track, then checks the item's URI against the
 * last failed status page.
 */
final class TrackReadyRunnable2 implements Runnable {

    final Audio123699 activity;
    final AudioItem item;
    final LoadedTrack track;

    TrackReadyRunnable2(Audio123699 audio, AudioItem item, LoadedTrack track) {
        activity = audio;
        this.item = item;
        this.track = track;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, track);
        activity.trackInfoScrollY = 0;
        activity.trackInfoShowing = true;
        activity.showDialog(2);
        activity.hasNewHtml(item.getUri());
    }
}

package com.fennora.faridlatrach;

/**
 * Shows the loaded track's info in dialog 2, then checks the item's URI against the last failed one.
 */
final class PlayTrackRunnable4 implements Runnable {
    final Audio123834 audio;
    final AudioItem item;
    final LoadedTrack trackInfo;

    PlayTrackRunnable4(Audio123834 activity, AudioItem itemRef,
            LoadedTrack info) {
        audio = activity;
        item = itemRef;
        trackInfo = info;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, trackInfo);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isDifferentFromLast(item.getUri());
    }
}

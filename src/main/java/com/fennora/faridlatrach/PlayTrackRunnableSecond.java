/*
 * Swaps dialog 3 for dialog 2 once a track has loaded. It removes dialog 3 and copies the item and
 * loaded track into the activity through static helpers. It then resets the scroll and sets
 * showingTrackInfo before showing dialog 2.
 */
package com.fennora.faridlatrach;

/**
 * Shows the loaded track's info in dialog 2.
 */
final class PlayTrackRunnableSecond implements Runnable {
    final Audio123835 audio;
    final AudioItem item;
    final LoadedTrack trackInfo;

    PlayTrackRunnableSecond(Audio123835 activity, AudioItem itemRef,
                            LoadedTrack info) {
        audio = activity;
        item = itemRef;
        trackInfo = info;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio123835.applyTrackInfo(audio, item, trackInfo);
        Audio123835.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}

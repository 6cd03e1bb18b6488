package com.fennora.faridlatrach;

/**
 * Shows the loaded track's info in dialog 2, then starts caching the item under its key.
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
        Audio123834.applyTrackInfo(audio, item, trackInfo);
        Audio123834.prepareTrackInfoDialog(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio123834.startCaching(audio, item.getKey());
    }
}

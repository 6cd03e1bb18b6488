package com.fennora.faridlatrach;

/**
 * Shows track info from a loaded result, then requests the load for the same item's key after
 * dialog 2 is up.
 */
final class PlayTrackRunnable10 implements Runnable {
    PlayTrackRunnable10(Audio123724 activity, AudioItem item, LoadedTrack result) {
        this.audio = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio123724.fillTrackInfo(audio, item, result);
        Audio123724.prepareTrackDialog(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio123724.requestTrackLoad(audio, item.getKey());
    }

    final Audio123724 audio;
    final AudioItem item;
    final LoadedTrack result;
}

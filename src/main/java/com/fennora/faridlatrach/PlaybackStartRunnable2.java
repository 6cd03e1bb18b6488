package com.fennora.faridlatrach;

/**
 * Shows the track info dialog for the item, then loads its data.
 */
final class PlaybackStartRunnable2 implements Runnable {
    final Audio123832 audio;
    final AudioItem item;
    final LoadedTrack callback;

    PlaybackStartRunnable2(Audio123832 activity, AudioItem item, LoadedTrack callback) {
        this.audio = activity;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown, so it does not stay open behind the info
        // dialog.
        audio.removeDialog(3);
        Audio123832.applyTrackInfo(audio, item, callback);
        Audio123832.prepareInfoDialog(audio);
        // Set before showDialog(2); the cancel and click dismiss listeners set it back to false.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // Loading starts only after the dialog is shown and uses the item's id, not the callback.
        Audio123832.loadTrackData(audio, item.getId());
    }
}

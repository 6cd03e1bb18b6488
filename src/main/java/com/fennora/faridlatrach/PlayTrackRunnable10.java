/*
 * Shows loaded track info on Audio123724. It removes dialog 3, fills the info fields from the item
 * and result, resets the scroll to the top, sets showingTrackInfo, shows dialog 2, and then calls
 * isNewTrack with the item's URI.
 */
package com.fennora.faridlatrach;

final class PlayTrackRunnable10 implements Runnable {
    PlayTrackRunnable10(Audio123724 activity, AudioItem item, LoadedTrack result) {
        this.audio = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.applyTrackInfo(item, result);
        // Zero makes the new info open at its top rather than at a previous scroll offset.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isNewTrack(item.getUri());
    }

    final Audio123724 audio;
    final AudioItem item;
    final LoadedTrack result;
}

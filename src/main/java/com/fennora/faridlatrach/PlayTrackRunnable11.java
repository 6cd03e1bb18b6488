/*
 * Shows track info for an item on an Audio123730. It removes dialog 3, passes the item and
 * loadedTrack to setTrackInfo, resets the scroll to the top and marks the info as showing. It then
 * opens dialog 2 and passes the item's uri to isNewHtml.
 */
package com.fennora.faridlatrach;

final class PlayTrackRunnable11 implements Runnable {

    final LoadedTrack loadedTrack;

    final Audio123730 audio;

    final AudioItem item;

    PlayTrackRunnable11(Audio123730 audio, AudioItem audioItem, LoadedTrack loadedTrack) {
        this.audio = audio;
        this.item = audioItem;
        this.loadedTrack = loadedTrack;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.loadedTrack);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.isNewHtml(this.item.getUri());
    }
}

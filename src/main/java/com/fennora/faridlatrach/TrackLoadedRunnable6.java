/*
 * Shows stream track info for Audio122636. It closes dialog 3, lets showStreamTrackInfo fill the
 * fields from the item and the loaded track, opens dialog 2, then passes the item's URI to
 * isNewTrack.
 */
package com.fennora.faridlatrach;

final class TrackLoadedRunnable6 implements Runnable {
    final Audio122636 player;
    final AudioItem item;
    final LoadedTrack track;

    TrackLoadedRunnable6(Audio122636 audio, AudioItem audioItem, LoadedTrack loadedTrack) {
        this.player = audio;
        this.item = audioItem;
        this.track = loadedTrack;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.showStreamTrackInfo(this.item, this.track);
        // Reset after showStreamTrackInfo and before showDialog, so dialog 2 opens at offset 0.
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
        this.player.isNewTrack(this.item.getUri());
    }
}

package com.fennora.faridlatrach;

/**
 * Applies the loaded track, swaps dialog 3 for dialog 2 and sets the title last, from the item's
 * id.
 */
final class TrackLoadedRunnable implements Runnable {
    final Audio122636 player;
    final AudioItem item;
    final LoadedTrack track;

    TrackLoadedRunnable(Audio122636 audio, AudioItem audioItem, LoadedTrack loadedTrack) {
        this.player = audio;
        this.item = audioItem;
        this.track = loadedTrack;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audio122636.applyLoadedTrack(this.player, this.item, this.track);
        Audio122636.refreshTrackInfo(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
        Audio122636.setTrackTitle(this.player, this.item.getId());
    }
}

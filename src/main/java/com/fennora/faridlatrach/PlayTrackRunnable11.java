package com.fennora.faridlatrach;

/**
 * Shows the info dialog for a track that loaded, then sets the title from the item's key.
 */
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
        // The fields are filled before updateTrackInfoViews so the views show this track.
        Audio123730.applyTrackInfo(this.audio, this.item, this.loadedTrack);
        Audio123730.updateTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio123730.setTrackTitle(this.audio, this.item.getKey());
    }
}

package com.fennora.faridlatrach;

final class PlayTrackRunnable5 implements Runnable {

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.applyTrackInfo(this.audioItem, this.loadedTrack);
        audio.refreshTrackInfo();
        audio.showingTrackInfo = true;
        // The flag is set before showDialog(2). Caching for the item starts only after the dialog
        // is requested.
        audio.showDialog(2);
        audio.startCaching(this.audioItem.getId());
    }

    final AudioItem audioItem;
    final LoadedTrack loadedTrack;
    final Audio123842 audio;

    PlayTrackRunnable5(final Audio123842 audio, final AudioItem audioItem, final LoadedTrack loadedItem)
    {
        super();
        this.audio = audio;
        this.audioItem = audioItem;
        this.loadedTrack = loadedItem;
    }
}

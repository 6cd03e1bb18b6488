package com.fennora.faridlatrach;

final class PlayTrackRunnable5 implements Runnable {

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.applyTrackInfo(this.audioItem, this.loadedTrack);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // The flag is set before showDialog(2). The item's URI is checked against the last bad
        // status page only after the dialog is requested.
        audio.showDialog(2);
        audio.isNewHtml(this.audioItem.getUri());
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

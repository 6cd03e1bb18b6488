package com.fennora.faridlatrach;

/**
 * Shows the track info dialog of Audio123714 for a loaded track.
 */
final class TrackStartRunnable3 implements Runnable {
    final Audio123714 audio;
    final AudioItem item;
    final LoadedTrack loadedTrack;

    TrackStartRunnable3(final Audio123714 audio,
                        final AudioItem item,
                        final LoadedTrack loadedTrack)
    {
        this.audio = audio;
        this.item = item;
        this.loadedTrack = loadedTrack;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before dialog 2 opens. showingTrackInfo is already true when dialog
        // 2 appears.
        audio.removeDialog(3);

        Audio123714.access$3200(audio, item, loadedTrack);

        Audio123714.access$4600(audio);
        audio.showingTrackInfo = true;

        audio.showDialog(2);

        Audio123714.access$4100(
            audio, item.getUrl());
    }
}

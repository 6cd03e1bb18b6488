/*
 * Closes the progress dialog and fills the track info of Audio123714 from the item and its loaded
 * track. It then opens dialog 2 from the top and passes the item's address to hasChangedHtml.
 */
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
        audio.removeDialog(3);

        // The fields are filled before showDialog(2), so they are already set when it runs.
        audio.fillTrackInfo(item, loadedTrack);

        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;

        audio.showDialog(2);

        audio.hasChangedHtml(item.getUri());
    }
}

package com.fennora.faridlatrach;

/**
 * Applies a loaded track and opens the track-info dialog for Audio123814.
 */
final class PlayAfterLoadRunnable
    implements Runnable
{

    PlayAfterLoadRunnable(Audio123814 audio123814, AudioItem audioitem, LoadedTrack loadedtrack)
    {
        audio = audio123814;
        item = audioitem;
        track = loadedtrack;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before the track is applied and dialog 2 is shown.
        audio.removeDialog(3);
        Audio123814.access$3200(audio, item, track);
        Audio123814.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // Runs after the dialog is shown and uses the item's id.
        Audio123814.access$4100(audio, item.getId());
    }

    final Audio123814 audio;
    final AudioItem item;
    final LoadedTrack track;
}

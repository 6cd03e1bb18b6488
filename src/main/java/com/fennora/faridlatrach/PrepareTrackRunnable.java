package com.fennora.faridlatrach;

final class PrepareTrackRunnable
    implements Runnable
{

    PrepareTrackRunnable(Audio123854 audio1, AudioItem audioitem, LoadedTrack loadedtrack)
    {
        audio = audio1;
        item = audioitem;
        trackInfo = loadedtrack;
    }

    /**
     * Closes dialog 3, applies trackInfo for item through access$3200, shows dialog 2, then passes
     * the item's id to access$4100.
     */
    public final void run()
    {
        audio.removeDialog(3);
        Audio123854.access$3200(audio, item, trackInfo);
        Audio123854.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio123854.access$4100(audio, item.getId());
    }

    final Audio123854 audio;
    final AudioItem item;
    final LoadedTrack trackInfo;
}

package com.fennora.faridlatrach;

final class PlayTrackRunnable22
    implements Runnable
{

    final Audio123732 audio;
    final AudioItem item;
    final LoadedTrack track;

    PlayTrackRunnable22(Audio123732 activity, AudioItem audioitem, LoadedTrack loadedtrack)
    {
        audio = activity;
        item = audioitem;
        track = loadedtrack;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before dialog 2 opens. showingTrackInfo is set first so the dialog
        // listeners can clear it.
        audio.removeDialog(3);
        Audio123732.access$3200(audio, item, track);
        Audio123732.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio123732.access$4100(audio, item.getHash());
    }
}

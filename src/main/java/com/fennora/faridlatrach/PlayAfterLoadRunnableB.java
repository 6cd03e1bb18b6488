/*
 * Shows track info on Audio123816 once an item's LoadedTrack is ready. It swaps dialog 3 for
 * dialog 2, resets scrollY, and finally passes the item's uri to shouldFetchMetadata.
 */
package com.fennora.faridlatrach;

final class PlayAfterLoadRunnableB
    implements Runnable
{

    PlayAfterLoadRunnableB(Audio123816 audio123816, AudioItem audioitem, LoadedTrack loadedtrack)
    {
        audio = audio123816;
        item = audioitem;
        track = loadedtrack;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.setTrackInfo(item, track);
        audio.scrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.shouldFetchMetadata(item.getUri());
    }

    final Audio123816 audio;
    final AudioItem item;
    final LoadedTrack track;
}

/*
 * Shows track info once an item's LoadedTrack is ready. It removes dialog 3, stores the item and
 * track, resets the scroll offset, marks info as showing, shows dialog 2 and passes the item's uri
 * to shouldFetchMetadata.
 */
package com.fennora.faridlatrach;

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
        audio.removeDialog(3);
        audio.setTrackInfo(item, track);
        // ScrollToPositionRunnableB scrolls to this offset, so 0 opens the text at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // Runs after the dialog is shown and uses the item's uri.
        audio.shouldFetchMetadata(item.getUri());
    }

    final Audio123814 audio;
    final AudioItem item;
    final LoadedTrack track;
}

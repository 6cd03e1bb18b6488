/*
 * Replaces dialog 3 with info dialog 2 filled from item and track and marks track info as showing.
 * It then calls differsFromLastHtml with the item's URI and ignores the result.
 */
package com.fennora.faridlatrach;

final class PlayTrackRunnable12
    implements Runnable
{

    final Audio123731 audio;
    final AudioItem item;
    final LoadedTrack track;

    PlayTrackRunnable12(Audio123731 activity, AudioItem audioitem, LoadedTrack loadedtrack)
    {
        audio = activity;
        item = audioitem;
        track = loadedtrack;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.fillTrackInfo(item, track);
        audio.refreshInfoDialog();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.differsFromLastHtml(item.getUri());
    }
}

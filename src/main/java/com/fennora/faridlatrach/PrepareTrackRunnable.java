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
     * Closes dialog 3, applies trackInfo for item through applyTrackMetadata, shows dialog 2, then
     * passes the item's URI to isNewInfoHtml.
     */
    public final void run()
    {
        audio.removeDialog(3);
        Audio123854.applyTrackMetadata(audio, item, trackInfo);
        Audio123854.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio123854.isNewInfoHtml(audio, item.getUri());
    }

    final Audio123854 audio;
    final AudioItem item;
    final LoadedTrack trackInfo;
}

/*
 * Receives load results for one item on Audio123814. A loaded track is passed to postTrackInfo
 * with the item. An error with code -1 or -3 records its source in lastErrorSource, and other
 * codes are ignored.
 */
package com.fennora.faridlatrach;

final class PlaybackCallback
    implements PlaybackCallback4
{

    PlaybackCallback(Audio123814 audio123814, AudioItem audioitem)
    {
        audio = audio123814;
        item = audioitem;
    }

    @Override
    public final void onError(String source, int code)
    {
        (new StringBuilder("onError: ")).append(code).append(" for: ").append(source);
        // Other codes leave lastErrorSource unchanged, so it keeps the last -1 or -3 source.
        switch (code)
        {
        case -3:
        case -1:
            audio.lastErrorSource = source;
            break;

        default:
            break;
        }
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedtrack)
    {
        audio.postTrackInfo(item, loadedtrack);
    }

    final Audio123814 audio;
    final AudioItem item;
}

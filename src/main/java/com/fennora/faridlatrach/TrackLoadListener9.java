/*
 * Handles loading one item. On success it hands the loaded track, together with the item, to
 * showTrackInfo. On an error with code -1 or -3 it stores the error string in lastHtml, and other
 * codes change nothing.
 */
package com.fennora.faridlatrach;

final class TrackLoadListener9
    implements PlaybackCallback4
{

    final Audio123731 audio;
    final AudioItem item;

    TrackLoadListener9(Audio123731 activity, AudioItem audioitem)
    {
        audio = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedtrack)
    {
        // Success goes straight to showTrackInfo together with the item this listener was created
        // for.
        audio.showTrackInfo(item, loadedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
        String message = "onError: " + i + " for: " + s;
        switch(i)
        {
        case -3:
        case -1:
            audio.lastHtml = s;
            break;
        default:
            break;
        }
    }
}

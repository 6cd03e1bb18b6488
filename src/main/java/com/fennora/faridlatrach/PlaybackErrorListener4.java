/*
 * Handles a track load started from Audio123851. A loaded track is passed, with the item given at
 * construction, to showTrackInfo. Error codes -3 and -1 record the failing html in lastBadHtml.
 */
package com.fennora.faridlatrach;

final class PlaybackErrorListener4
    implements PlaybackCallback4
{

    @Override
    public final void onError(String html, int errorCode)
    {
        String message = "onError: " + errorCode + " for: " + html;
        // Every other code is ignored, and lastBadHtml keeps its earlier value.
        switch(errorCode)
        {
        case -3:
        case -1:
            activity.lastBadHtml = html;
            break;

        default:
            break;
        }
    }

    @Override
    public final void onTrackLoaded(LoadedTrack result)
    {
        activity.showTrackInfo(item, result);
    }

    PlaybackErrorListener4(Audio123851 audiolistactivity, AudioItem audioitem)
    {
        activity = audiolistactivity;
        item = audioitem;
    }

    final Audio123851 activity;
    final AudioItem item;
}

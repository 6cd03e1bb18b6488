/*
 * Handles a track load started from Audio123850. A loaded track goes, with the stored item, to
 * showTrackInfoAsync. Error codes -3 and -1 save the failing html in lastHtml.
 */
package com.fennora.faridlatrach;

final class PlaybackEventListener
    implements PlaybackCallback4
{

    @Override
    public final void onError(String html, int errorCode)
    {
        String message = "onError: " + errorCode + " for: " + html;
        // Any other code leaves lastHtml unchanged.
        switch(errorCode)
        {
        case -3:
        case -1:
            activity.lastHtml = html;
            break;

        default:
            break;
        }
    }

    @Override
    public final void onTrackLoaded(LoadedTrack result)
    {
        activity.showTrackInfoAsync(item, result);
    }

    PlaybackEventListener(Audio123850 player, AudioItem item)
    {
        activity = player;
        this.item = item;
    }

    final Audio123850 activity;
    final AudioItem item;
}

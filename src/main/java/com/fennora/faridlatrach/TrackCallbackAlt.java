/*
 * Track lookup callback for Audio123854. Loaded tracks are handed with the item to
 * deliverTrackInfo, and errors record their html in lastInfoHtml only for codes -1 and -3, while
 * all other codes are ignored.
 */
package com.fennora.faridlatrach;

final class TrackCallbackAlt
    implements PlaybackCallback4
{

    TrackCallbackAlt(Audio123854 audio2, AudioItem audioitem)
    {
        audio = audio2;
        item = audioitem;
    }

    public final void onError(String html, int code)
    {
        String errMsg = "onError: " + code + " for: " + html;
        switch(code)
        {
        default:
            return;
        case -1: 
        case -3: 
            break;
        }
        audio.lastInfoHtml = html;
    }

    public final void onTrackLoaded(LoadedTrack info)
    {
        Audio123854.deliverTrackInfo(audio, item, info);
    }

    final Audio123854 audio;
    final AudioItem item;
}

/*
 * Callback for loading one item's track on the Audio123837 screen. A loaded track is handed with
 * the item to showTrackInfo. Error codes -1 and -3 record the failing source in lastBadHtml.
 */
package com.fennora.faridlatrach;

final class PlaybackErrorListener3
implements PlaybackCallback4
{
    final AudioItem item;
    final Audio123837 activity;
    
    PlaybackErrorListener3(Audio123837 audio, AudioItem audioItem)
    {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack)
    {
        activity.showTrackInfo(item, loadedTrack);
    }

    @Override
    public final void onError(String source, int code)
    {
        String message = "onError: " + code + " for: " + source;
        switch(code)
        {
        // Only codes -1 and -3 store the source. For example, code -2 leaves lastBadHtml as it
        // was.
        case -3:
        case -1:
            activity.lastBadHtml = source;
            break;
        default:
            break;
        }
    }
}

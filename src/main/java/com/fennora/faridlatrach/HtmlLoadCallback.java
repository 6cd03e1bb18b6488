package com.fennora.faridlatrach;

/**
 * Audio123812's listener for a live stream's Shoutcast metadata.
 */
final class HtmlLoadCallback implements PlaybackCallback4
{
    final Audio123812 audio;
    final AudioItem item;

    HtmlLoadCallback(Audio123812 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track)
    {
        audio.showTrackInfo(item, track);
    }

    @Override
    public final void onError(String url, int error)
    {
        // An unreachable page (-1) or one that is no status page (-3) is not asked for again.
        if (error == -1 || error == -3)
        {
            audio.lastTrackInfoHtml = url;
        }
    }
}

package com.fennora.faridlatrach;

/**
 * Answer of a stream info request: the stream's Shoutcast figures, or an error code (-1, -3, ...)
 * with the URL that failed.
 */
public interface PlaybackCallback4
{
    void onTrackLoaded(LoadedTrack loadedTrack);

    void onError(String url, int error);
}

package com.fennora.faridlatrach;

/**
 * Takes the tags of a track file from AssetInfoTask or StreamInfoTask, on the main thread.
 */
interface TrackInfoListener2
{
    /**
     * @param info the file's tags, or null when the file could not be read.
     */
    void onTrackInfo(TrackInfo info);
}

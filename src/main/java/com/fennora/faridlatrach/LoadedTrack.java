package com.fennora.faridlatrach;

/**
 * Figures of a Shoutcast stream, in the order of the server's 7.html line: current listeners,
 * status (0 offline), peak listeners, max listeners, unique listeners, bitrate, song title.
 * empty() is the one instance that stands for "no figures"; callers compare it by reference.
 */
public final class LoadedTrack
{
    private static final LoadedTrack EMPTY = new LoadedTrack(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    LoadedTrack(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle)
    {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    public static LoadedTrack empty()
    {
        return EMPTY;
    }

    public int getCurrentListeners()
    {
        return currentListeners;
    }

    public int getStatus()
    {
        return status;
    }

    public int getPeakListeners()
    {
        return peakListeners;
    }

    public int getMaxListeners()
    {
        return maxListeners;
    }

    public int getUniqueListeners()
    {
        return uniqueListeners;
    }

    public int getBitrate()
    {
        return bitrate;
    }

    public String getSongTitle()
    {
        return songTitle;
    }
}

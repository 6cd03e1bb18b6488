package com.fennora.faridlatrach;

import java.util.Locale;

/**
 * Type of a track, as the screens' track_types arrays give it (lower case): "asset" (a file in the
 * app's assets, named relative to the playlist folder), "remote" (http URL of an audio file, which
 * can be cached), "stream" (http URL of a live stream) and "playlist" (http URL of a remote M3U or
 * PLS playlist, which expanding replaces with the tracks it lists).
 */
public enum AudioSourceType
{
    ASSET,
    REMOTE,
    STREAM,
    PLAYLIST;

    static AudioSourceType fromName(String name)
    {
        return valueOf(name.trim().toUpperCase(Locale.US));
    }

    public boolean isLiveStream()
    {
        return this == STREAM;
    }
}

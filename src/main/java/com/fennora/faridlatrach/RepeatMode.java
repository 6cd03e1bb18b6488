package com.fennora.faridlatrach;

/**
 * What Playlist.next does at a track's end (ONE_TRACK) and at the end of the list (ALL_TRACKS).
 */
public enum RepeatMode
{
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}

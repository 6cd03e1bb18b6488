/*
 * Holds four lookup tables, indexed by enum ordinal, that turn PlaylistMode, PlaylistStatus,
 * PlayerState and RepeatMode constants into case numbers starting at 1.
 */
package com.fennora.faridlatrach;

final class SwitchMaps4
{

    /**
     * Each table is sized by values().length so every constant has a slot; an unlisted constant
     * keeps 0, which matches none of the numbers assigned here.
     */
    static final int[] playOrderMap = new int[PlaylistMode.values().length];
    static final int[] playlistStatusMap;
    static final int[] playerStateMap;
    static final int[] repeatModeMap;

    // Maps enum ordinals to switch case indices; constants missing at runtime are skipped
    static
    {
        try
        {
            // SEQUENTIAL maps to 1 and SHUFFLE to 2, so
            // playOrderMap[PlaylistMode.SHUFFLE.ordinal()] yields 2.
            playOrderMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playOrderMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        // Each remaining table is allocated in this block just before its own entries are set,
        // because the try blocks index into it.
        playlistStatusMap = new int[PlaylistStatus.values().length];
        try
        {
            // The error statuses map as ERROR_SAVING 1, ERROR_LOADING 2 and ERROR_EXPANDING 3.
            playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        playerStateMap = new int[PlayerState.values().length];
        try
        {
            // PlayerState has four cases: Preparing 1, Stopped 2, Playing 3, Paused 4.
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        repeatModeMap = new int[RepeatMode.values().length];
        try
        {
            // OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }

    SwitchMaps4()
    {
    }
}

/*
 * Holds one int table per enum, indexed by ordinal, mapping each named constant to a small case
 * number for switch statements. Constants given no entry keep 0. For example,
 * repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] is 3.
 */
package com.fennora.faridlatrach;

// Ordinal lookup tables used by switch statements over these enums.
final class SwitchMapHolder2
{
    /**
     * Each table is sized from values().length, so every ordinal has a slot, including those of
     * constants that get no case number.
     */
    static final int[] playOrderSwitch = new int[PlaylistMode.values().length];
    static final int[] playlistErrorSwitch;
    static final int[] playerStateSwitch;
    static final int[] repeatModeSwitch;
    
    /**
     * Every assignment sits in its own try, so a constant missing at run time leaves its slot at 0
     * and the other slots are still filled, instead of class initialization failing.
     */
    static 
    {
        try
        {
            playOrderSwitch[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playOrderSwitch[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        playlistErrorSwitch = new int[PlaylistStatus.values().length];
        try
        {
            playlistErrorSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playlistErrorSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playlistErrorSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        // The player states map to Preparing=1, Stopped=2, Playing=3 and Paused=4. Any other
        // PlayerState keeps 0.
        playerStateSwitch = new int[PlayerState.values().length];
        try
        {
            playerStateSwitch[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playerStateSwitch[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playerStateSwitch[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playerStateSwitch[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        repeatModeSwitch = new int[RepeatMode.values().length];
        try
        {
            repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}

/*
 * Holds four lookup tables that turn enum constants into small case numbers. Each table is indexed
 * by the constant's ordinal(), sized from its enum's values().length, and filled in the static
 * initializer with consecutive numbers starting at 1. Slots that are never assigned keep 0. Each
 * assignment is wrapped in its own try block that swallows NoSuchFieldError, so a missing constant
 * leaves its slot at 0 instead of failing class initialization.
 */
package com.fennora.faridlatrach;

final class EnumSwitchMaps
{

    /**
     * Indexed by PlaylistMode ordinals: SEQUENTIAL gives 1, SHUFFLE gives 2.
     */
    static final int $SwitchMap$com$sen$faridlatrach$PlayOrder[] = new int[PlaylistMode.values().length];
    /**
     * Indexed by PlaylistStatus ordinals: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3, and
     * any other status 0.
     */
    static final int $SwitchMap$com$sen$faridlatrach$ErrorType[];
    /**
     * Indexed by PlayerState ordinals: Preparing 1, Stopped 2, Playing 3, Paused 4; for example,
     * if Paused had ordinal 3, slot 3 would hold 4.
     */
    static final int $SwitchMap$com$sen$faridlatrach$PlayerState[];
    /**
     * Indexed by RepeatMode ordinals: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
     */
    static final int $SwitchMap$com$sen$faridlatrach$RepeatMode[];

    static 
    {
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$com$sen$faridlatrach$ErrorType = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$sen$faridlatrach$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$com$sen$faridlatrach$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$com$sen$faridlatrach$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }
}

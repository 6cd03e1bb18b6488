/*
 * Holds four static lookup tables, each indexed by an enum constant's ordinal and giving a case
 * number starting at 1, built from PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. A
 * switch can then branch on table[value.ordinal()] rather than on the enum itself. Entries left at
 * 0 mean the constant has no case, as with any PlaylistStatus other than the three error values.
 */
package com.fennora.faridlatrach;

final class EnumSwitchMaps12 {

    /**
     * Sized by PlaylistMode.values().length so every ordinal is a valid index; SEQUENTIAL maps to
     * 1 and SHUFFLE to 2.
     */
    static final int[] $SwitchMap$com$sen$faridlatrach$PlaybackOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$sen$faridlatrach$PlaylistStatus;
    static final int[] $SwitchMap$com$sen$faridlatrach$PlayerState;
    static final int[] $SwitchMap$com$sen$faridlatrach$RepeatMode;

    static
    {
        // Each store sits in its own try so that a constant missing from the enum at run time,
        // raising NoSuchFieldError, leaves that entry at 0 while the remaining entries are still
        // filled.
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex) { }
        // The other three tables are created in the static block, each just before its entries;
        // for example PlayerState.Paused maps to 4 whatever its ordinal is.
        $SwitchMap$com$sen$faridlatrach$PlaylistStatus = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ex) { }
        $SwitchMap$com$sen$faridlatrach$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ex) { }
        $SwitchMap$com$sen$faridlatrach$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ex) { }
    }
}

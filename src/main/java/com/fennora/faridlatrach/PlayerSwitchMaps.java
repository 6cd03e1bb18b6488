/*
 * Maps enum ordinals to small case numbers for switch statements over playlist mode, playlist
 * status, player state and repeat mode. Listed constants get numbers counting up from 1 within
 * each table. Any constant not listed keeps the array default 0.
 */
package com.fennora.faridlatrach;

/**
 * Ordinal lookup tables used by switch statements over the player enums.
 */
final class PlayerSwitchMaps
{
    static final int[] $SwitchMap$com$sen$faridlatrach$ShuffleMode = new int[PlaylistMode.values().length];
    /**
     * These three tables have no initializer, so each is assigned exactly once in the static
     * block.
     */
    static final int[] $SwitchMap$com$sen$faridlatrach$StorageStatus;
    static final int[] $SwitchMap$com$sen$faridlatrach$PlayerState;
    static final int[] $SwitchMap$com$sen$faridlatrach$RepeatMode;

    static
    {
        try
        {
            // Catching NoSuchFieldError lets the class still load if a constant is absent at run
            // time; that entry then stays 0.
            $SwitchMap$com$sen$faridlatrach$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$sen$faridlatrach$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        // Apart from the PlaylistMode table, each array is created in the static block just before
        // it is filled.
        $SwitchMap$com$sen$faridlatrach$StorageStatus = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$sen$faridlatrach$StorageStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$sen$faridlatrach$StorageStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$sen$faridlatrach$StorageStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        $SwitchMap$com$sen$faridlatrach$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            // Example: the slot at PlayerState.Paused.ordinal() holds 4, so a switch on Paused
            // selects case 4.
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
        $SwitchMap$com$sen$faridlatrach$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
    }
}

/*
 * Keeps per-enum int tables indexed by ordinal, each entry a 1-based case number and 0 for
 * constants not listed. Each enum's values() fixes a table's length. A missing constant's
 * NoSuchFieldError is caught, so its slot stays 0 and later entries are still written.
 */
package com.fennora.faridlatrach;

// Ordinal lookup tables used by switch statements over the player's enums.
final class PlaybackEnumSwitchMaps {

    /**
     * The PlayOrder table is built from PlaylistMode and allocated at field initialization, ahead
     * of the static block.
     */
    static final int[] $SwitchMap$com$sen$faridlatrach$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$sen$faridlatrach$PlaylistStatus;
    static final int[] $SwitchMap$com$sen$faridlatrach$PlayerState;
    static final int[] $SwitchMap$com$sen$faridlatrach$RepeatMode;

    static 
    {
        try
        {
            // SEQUENTIAL's slot holds 1 and SHUFFLE's slot holds 2, whichever ordinals they have.
            $SwitchMap$com$sen$faridlatrach$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError err) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError err) { }
        // The other three tables are created inside the static block immediately before they are
        // filled.
        $SwitchMap$com$sen$faridlatrach$PlaylistStatus = new int[PlaylistStatus.values().length];
        try
        {
            // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING become 1, 2 and 3. Every other
            // status stays 0.
            $SwitchMap$com$sen$faridlatrach$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError err) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError err) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError err) { }
        // Preparing through Paused become 1 to 4, so Paused's slot holds 4.
        $SwitchMap$com$sen$faridlatrach$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError err) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError err) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError err) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError err) { }
        // OFF is 1, ONE_TRACK is 2 and ALL_TRACKS is 3.
        $SwitchMap$com$sen$faridlatrach$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError err) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError err) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError err) { }
    }
}

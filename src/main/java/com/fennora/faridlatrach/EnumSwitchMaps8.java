/*
 * Static tables that turn enum constants into fixed case numbers: each array is indexed by a
 * constant's ordinal and holds the number assigned to that constant. The four tables cover
 * PlaylistMode, PlaylistStatus, PlayerState and RepeatMode, and each is sized from values().length
 * so every ordinal has a slot. A constant with no assignment here keeps the default 0.
 */
package com.fennora.faridlatrach;

final class EnumSwitchMaps8 {
	 /**
	  * This table is sized in its declaration; the other three are created in the static block
	  * just before their entries are set.
	  */
	 static final int $SwitchMap$com$sen$faridlatrach$PlayOrder[] = new int[PlaylistMode.values().length];
	 static final int $SwitchMap$com$sen$faridlatrach$StorageError[];
	 static final int $SwitchMap$com$sen$faridlatrach$PlayerState[];
	 static final int $SwitchMap$com$sen$faridlatrach$RepeatMode[];
    static 
    {
        try
        {
            // SEQUENTIAL always maps to 1 and SHUFFLE to 2, whatever their declaration order in
            // PlaylistMode.
            $SwitchMap$com$sen$faridlatrach$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        // Each assignment sits in its own try, so a constant missing at run time leaves only its
        // own slot at 0, the NoSuchFieldError is swallowed, and class loading still succeeds.
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        // Example: ERROR_LOADING reads as 2 whatever its ordinal, so reordering PlaylistStatus
        // leaves these case numbers unchanged.
        $SwitchMap$com$sen$faridlatrach$StorageError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$sen$faridlatrach$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$com$sen$faridlatrach$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$com$sen$faridlatrach$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}

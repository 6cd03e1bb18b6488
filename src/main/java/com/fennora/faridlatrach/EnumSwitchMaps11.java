/*
 * Lookup tables that turn enum constants into small case numbers for switch statements. Each array
 * is indexed by a constant's ordinal() and holds 1 to 4 for the listed constants and 0 for any
 * other. The four arrays cover PlaylistMode, PlaylistStatus, PlayerState and RepeatMode, and are
 * filled once when the class is first initialized.
 */
package com.fennora.faridlatrach;

 final class EnumSwitchMaps11 {
    /**
     * Each array is sized from values().length at class initialization, so it has one slot for
     * each constant of the enum as loaded at runtime.
     */
    static final int[] $SwitchMap$com$sen$faridlatrach$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$sen$faridlatrach$PlaylistError;
    static final int[] $SwitchMap$com$sen$faridlatrach$PlayerState;
    static final int[] $SwitchMap$com$sen$faridlatrach$RepeatMode;

    static {
        // Each assignment has its own try block catching NoSuchFieldError. If the enum loaded at
        // runtime lacks that constant, only that entry stays 0 and the rest are still filled.
        try {
            $SwitchMap$com$sen$faridlatrach$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sen$faridlatrach$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$sen$faridlatrach$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$sen$faridlatrach$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$sen$faridlatrach$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}

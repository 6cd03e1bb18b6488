/*
 * Lookup tables that turn enum constants into small case numbers for switch statements. Each array
 * is sized to its enum's values() length and indexed by ordinal. Listed constants get 1, 2, 3 or 4
 * in the order shown, and any other slot stays 0. The tables are filled once, in the static
 * initializer.
 */
package com.fennora.faridlatrach;

final class EnumSwitchMaps10 {
    /**
     * The field names say PlaybackOrder, PlaylistError and so on, but the arrays are indexed by
     * the ordinals of PlaylistMode, PlaylistStatus, PlayerState and RepeatMode, as assigned below.
     */
    static final int[] $SwitchMap$com$sen$faridlatrach$PlaybackOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$sen$faridlatrach$PlaylistError;
    static final int[] $SwitchMap$com$sen$faridlatrach$PlayerState;
    static final int[] $SwitchMap$com$sen$faridlatrach$RepeatMode;

    static {
        // Each assignment has its own try, so a NoSuchFieldError for one absent constant skips
        // only that entry and the others still fill. For example, whatever SHUFFLE's ordinal is,
        // that slot holds 2.
        try {
            $SwitchMap$com$sen$faridlatrach$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$sen$faridlatrach$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$sen$faridlatrach$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$sen$faridlatrach$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}

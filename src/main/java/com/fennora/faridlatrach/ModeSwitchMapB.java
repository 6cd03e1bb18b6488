/*
 * Holds four int arrays mapping the ordinals of PlaylistMode, PlaylistStatus, PlayerState and
 * RepeatMode to case numbers starting at 1. The static initializer fills them once, on first use
 * of the class, and each array has one slot per enum constant. Switch code indexes an array by
 * ordinal() and branches on the stored number instead of on the ordinal itself.
 */
package com.fennora.faridlatrach;

/**
 * Ordinal lookup tables for switches over the player's enums.
 */
final class ModeSwitchMapB {

    /**
     * Allocated by its own initializer ahead of the static block, which allocates the remaining
     * three arrays.
     */
    static final int[] $SwitchMap$com$sen$faridlatrach$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$sen$faridlatrach$PlaylistError;
    static final int[] $SwitchMap$com$sen$faridlatrach$PlayerState;
    static final int[] $SwitchMap$com$sen$faridlatrach$RepeatMode;

    static {
        // Every entry sits in its own try, so a constant missing at run time only leaves its slot
        // at 0 and the rest are still filled.
        try {
            $SwitchMap$com$sen$faridlatrach$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$sen$faridlatrach$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$sen$faridlatrach$PlayerState = new int[PlayerState.values().length];
        try {
            // For instance, with Preparing at ordinal 2, slot 2 of the PlayerState table holds 1,
            // and a switch on Preparing takes case 1.
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$sen$faridlatrach$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

    }
}

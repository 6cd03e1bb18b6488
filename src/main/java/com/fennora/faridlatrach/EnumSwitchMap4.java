/*
 * Holds one int table per enum, indexed by a constant's ordinal and filled at class load with case
 * numbers starting at 1, so a switch can branch on table[value.ordinal()]. Constants that are not
 * listed keep 0, which falls to a switch's default. Each assignment sits in its own try, so a
 * NoSuchFieldError for one constant leaves the other entries and the class load intact.
 */
package com.fennora.faridlatrach;

// Ordinal lookup tables for switches over these enums.
final class EnumSwitchMap4
{
    /**
     * Sized from PlaylistMode.values(), so there is one slot per PlaylistMode constant; SEQUENTIAL
     * maps to 1 and SHUFFLE to 2.
     */
    static final int[] $SwitchMap$com$sen$faridlatrach$ShuffleMode = new int[PlaylistMode.values().length];
    /**
     * Assigned in the static block before first use; ERROR_SAVING, ERROR_LOADING and
     * ERROR_EXPANDING map to 1, 2 and 3, and other PlaylistStatus values map to 0.
     */
    static final int[] $SwitchMap$com$sen$faridlatrach$PlaylistResult;
    /**
     * Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4; for example, a switch on
     * PlayerState.Paused reads 4 here.
     */
    static final int[] $SwitchMap$com$sen$faridlatrach$PlayerState;
    /**
     * OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
     */
    static final int[] $SwitchMap$com$sen$faridlatrach$RepeatMode;

    static {
        try {
            $SwitchMap$com$sen$faridlatrach$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$sen$faridlatrach$PlaylistResult = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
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

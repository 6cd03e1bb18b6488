/*
 * Maps each enum constant's ordinal to a small case number, so a switch can run on an int rather
 * than on the enum. Each array is sized from its enum's values(), so any constant not listed keeps
 * 0 and falls to the default branch. Every store is wrapped in a NoSuchFieldError catch, so the
 * class still loads if a listed constant is absent at run time; that entry then stays 0.
 */
package com.fennora.faridlatrach;

// Ordinal lookup tables for switches over these enums.
final class SwitchMaps3 {
    /**
     * Indexed by PlaylistMode ordinal: SEQUENTIAL gives 1 and SHUFFLE gives 2.
     */
    static final int[] $SwitchMap$PlayOrder = new int[PlaylistMode.values().length];
    /**
     * Indexed by PlaylistStatus ordinal: ERROR_SAVING gives 1, ERROR_LOADING gives 2 and
     * ERROR_EXPANDING gives 3.
     */
    static final int[] $SwitchMap$PlaylistError;
    /**
     * Indexed by PlayerState ordinal: Preparing gives 1, Stopped 2, Playing 3 and Paused 4.
     */
    static final int[] $SwitchMap$PlayerState;
    /**
     * Indexed by RepeatMode ordinal: OFF gives 1, ONE_TRACK 2 and ALL_TRACKS 3.
     */
    static final int[] $SwitchMap$RepeatMode;

    static {
        try {
            $SwitchMap$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // After the first table, each array is created just before its own entries are filled.
        $SwitchMap$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}

/*
 * Builds the same four ordinal-to-case tables as EnumSwitchMap2, filled once in the static
 * initializer when the class is first used. A constant's slot holds its case number, and any
 * constant left unassigned reads 0.
 */
package com.fennora.faridlatrach;

final class EnumSwitchMap22 {
    /**
     * Sized and indexed by PlaylistMode despite its name: SEQUENTIAL is 1 and SHUFFLE is 2.
     */
    static final int[] $SwitchMap$com$sen$faridlatrach$ShuffleMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$sen$faridlatrach$PlaylistError;
    static final int[] $SwitchMap$com$sen$faridlatrach$PlayerState;
    static final int[] $SwitchMap$com$sen$faridlatrach$RepeatMode;

    static {
        // Each entry has its own try, so a NoSuchFieldError from a missing constant skips only
        // that slot, which stays 0. The other entries still get filled.
        try {
            $SwitchMap$com$sen$faridlatrach$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            $SwitchMap$com$sen$faridlatrach$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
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
        // PlayerState table: Preparing is 1, Stopped 2, Playing 3 and Paused 4.
        $SwitchMap$com$sen$faridlatrach$PlayerState = new int[PlayerState.values().length];
        try {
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
        // RepeatMode table: OFF is 1, ONE_TRACK 2 and ALL_TRACKS 3.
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

/*
 * Builds four lookup tables that turn an enum constant's ordinal into a small case number, one
 * each for PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. Each table is sized from
 * values().length, so every ordinal is a valid index, and constants not listed keep 0. For
 * example, repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] holds 2.
 */
package com.fennora.faridlatrach;

final class EnumSwitchMaps696 {
    static final int[] shuffleModeMap = new int[PlaylistMode.values().length];
    static final int[] playlistErrorMap;
    static final int[] playerStateMap;
    static final int[] repeatModeMap;

    static {
        // Each store has its own try, so a constant missing at run time, which raises
        // NoSuchFieldError, leaves only its own slot at 0 while the rest still fill.
        try {
            shuffleModeMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            shuffleModeMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex2) {
        }
        // Numbering restarts at 1 in each table, so the same number stands for different constants
        // in different tables.
        playlistErrorMap = new int[PlaylistStatus.values().length];
        try {
            playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex3) {
        }
        try {
            playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex4) {
        }
        try {
            playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex5) {
        }
        playerStateMap = new int[PlayerState.values().length];
        try {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex6) {
        }
        try {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex7) {
        }
        try {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex8) {
        }
        try {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex9) {
        }
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex10) {
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex11) {
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex12) {
        }
    }
}

/*
 * Fills four ordinal-indexed int tables that map PlaylistMode, PlaylistStatus, PlayerState and
 * RepeatMode constants to fixed case numbers from 1 upward. Each table is sized by values().length
 * when the class initializes. Every assignment is guarded on its own, so a constant missing at run
 * time (NoSuchFieldError) only leaves its slot at 0. A switch that reads 0 falls through every
 * numbered case, and the other entries are unaffected.
 */
package com.fennora.faridlatrach;

/* Ordinal lookup tables for the switches over the player enums. */
final class EnumSwitchMaps4 {
    /**
     * For example, SEQUENTIAL always yields 1 and SHUFFLE yields 2, independent of their ordinals,
     * so the enum's declaration order does not matter.
     */
    static final int[] shuffleModeMap = new int[PlaylistMode.values().length];
    static final int[] playlistErrorMap;
    static final int[] playerStateMap;
    static final int[] repeatModeMap;

    static {
        try {
            shuffleModeMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            shuffleModeMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        playlistErrorMap = new int[PlaylistStatus.values().length];
        try {
            playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        playerStateMap = new int[PlayerState.values().length];
        try {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3; unlisted RepeatMode constants read as
        // 0.
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}

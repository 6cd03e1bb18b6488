/*
 * Holds lookup tables that map each constant of four player enums, by ordinal, to a case number
 * counting from 1, so a switch can test plain ints. Each array is sized from its enum's values(),
 * so any constant that has no entry reads as 0.
 */
package com.fennora.faridlatrach;

final class EnumSwitchMaps18 {

    // Case indexes for switches over the player enums
    static final int[] playOrderToId = new int[PlaylistMode.values().length];
    static final int[] playlistStatusToId;
    static final int[] stateToId;
    static final int[] repeatModeToId;

    static {
        // Each store has its own try block, so a constant absent from the enum at run time throws
        // NoSuchFieldError and leaves only its own slot at 0; the stores after it still run.
        try {
            playOrderToId[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playOrderToId[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // This array is created inside the static block, before its stores, in the same order as
        // the other tables.
        playlistStatusToId = new int[PlaylistStatus.values().length];
        try {
            playlistStatusToId[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistStatusToId[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistStatusToId[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // For example, the slot at Playing.ordinal() holds 3, and any PlayerState constant not
        // listed here maps to 0.
        stateToId = new int[PlayerState.values().length];
        try {
            stateToId[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateToId[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateToId[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateToId[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        repeatModeToId = new int[RepeatMode.values().length];
        try {
            repeatModeToId[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeToId[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeToId[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}

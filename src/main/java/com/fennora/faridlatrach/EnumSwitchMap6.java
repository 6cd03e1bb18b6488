/*
 * Static lookup tables that map an enum constant's ordinal to a fixed small case number, one table
 * each for playlist mode, playlist status, player state and repeat mode, so code can switch on
 * these numbers. Each array is sized to the enum's constant count at class load, and ordinals not
 * listed stay 0.
 */
package com.fennora.faridlatrach;

final class EnumSwitchMap6 {
    static final int[] playlistModeMap;
    static final int[] playlistStatusMap;
    static final int[] playerStateMap;
    static final int[] repeatModeMap;

    static {
        playlistModeMap = new int[PlaylistMode.values().length];
        // Each assignment has its own guard, so a constant missing at run time raises
        // NoSuchFieldError and leaves only that slot at 0 instead of failing class initialisation.
        try {
            playlistModeMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError _ex) {}
        try {
            playlistModeMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError _ex) {}
        playlistStatusMap = new int[PlaylistStatus.values().length];
        try {
            playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError _ex) {}
        try {
            playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError _ex) {}
        try {
            playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError _ex) {}
        playerStateMap = new int[PlayerState.values().length];
        try {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError _ex) {}
        try {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError _ex) {}
        try {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError _ex) {}
        try {
            // For example, PlayerState.Paused always yields 4, wherever it sits in the enum's
            // declaration order.
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError _ex) {}
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError _ex) {}
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError _ex) {}
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError _ex) {}
    }
}

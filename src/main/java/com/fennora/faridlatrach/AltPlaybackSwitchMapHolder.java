/*
 * Builds four lookup tables, one for each enum, indexed by ordinal() and holding the switch case
 * number for that constant. The static block fills them once, when the class is first used and in
 * field order. Nothing in this class writes them again.
 */
package com.fennora.faridlatrach;

// Maps enum ordinals to the case indexes of the enum switches in Audio123820.
final class AltPlaybackSwitchMapHolder {
    /**
     * Sized by PlaylistMode.values().length, so every ordinal is a valid index. A constant given
     * no case keeps the default 0, which matches no case.
     */
    static final int[] PLAY_ORDER_SWITCH_MAP = new int[PlaylistMode.values().length];
    static final int[] PLAYLIST_ERROR_SWITCH_MAP;
    static final int[] PLAYER_STATE_SWITCH_MAP;
    static final int[] REPEAT_MODE_SWITCH_MAP;

    static {
        try {
            // Each store has its own try. If a constant is absent at run time, the
            // NoSuchFieldError skips only that entry, and the other entries are still filled.
            PLAY_ORDER_SWITCH_MAP[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAY_ORDER_SWITCH_MAP[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        PLAYLIST_ERROR_SWITCH_MAP = new int[PlaylistStatus.values().length];
        try {
            PLAYLIST_ERROR_SWITCH_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYLIST_ERROR_SWITCH_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYLIST_ERROR_SWITCH_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        PLAYER_STATE_SWITCH_MAP = new int[PlayerState.values().length];
        try {
            PLAYER_STATE_SWITCH_MAP[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYER_STATE_SWITCH_MAP[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYER_STATE_SWITCH_MAP[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYER_STATE_SWITCH_MAP[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        REPEAT_MODE_SWITCH_MAP = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE_SWITCH_MAP[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE_SWITCH_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE_SWITCH_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}

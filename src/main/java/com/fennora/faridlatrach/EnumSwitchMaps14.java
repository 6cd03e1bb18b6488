/*
 * Builds four static int tables, one per enum, that turn a constant's ordinal into a case number
 * starting at 1 in the listed order. Each table is sized to its enum's values().length, so every
 * ordinal is a valid index. The static initializer fills each table once. An ordinal never
 * assigned keeps Java's default 0, so a lookup of an unlisted constant yields 0.
 */
package com.fennora.faridlatrach;

/**
 * Lookup tables used by switch statements over enum values.
 */
final class EnumSwitchMaps14 {

    /**
     * Indexed by PlaylistMode ordinal, so SHUFFLE looks up as 2 wherever it sits in the enum's
     * declaration order.
     */
    static final int[] $SwitchMap$com$sen$faridlatrach$PlaybackOrder = new int[PlaylistMode.values().length];

    static final int[] $SwitchMap$com$sen$faridlatrach$PlaylistError;

    static final int[] $SwitchMap$com$sen$faridlatrach$PlayerState;

    static final int[] $SwitchMap$com$sen$faridlatrach$RepeatMode;

    static {
        // Each store has its own try, so if a constant is absent from the enum at run time the
        // NoSuchFieldError is swallowed. That entry stays 0 while the remaining entries still
        // fill.
        try {
            $SwitchMap$com$sen$faridlatrach$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sen$faridlatrach$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // This table and the two that follow are created inside the initializer just before their
        // stores; only the first is created at its declaration.
        $SwitchMap$com$sen$faridlatrach$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$sen$faridlatrach$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$sen$faridlatrach$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}

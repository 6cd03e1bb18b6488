/*
 * Holds one table for each of four enums, mapping each constant's ordinal to a fixed case number
 * that starts at 1. A switch can then branch on a stable int even if the enum's constants are
 * reordered. Each table is sized from values().length, so it matches the enum's current size.
 * Constants not listed keep the default 0.
 */
package com.fennora.faridlatrach;

final class EnumSwitchMaps2 {

    static final int[] $SwitchMap$com$sen$faridlatrach$PlayerState;

    static final int[] $SwitchMap$com$sen$faridlatrach$PlaylistStatus;

    static final int[] $SwitchMap$com$sen$faridlatrach$RepeatMode;

    /**
     * The PlaylistMode table is created in its own initializer, before the static block runs. The
     * other three tables are each created inside the block just before they are filled.
     */
    static final int[] $SwitchMap$com$sen$faridlatrach$PlaylistMode = new int[PlaylistMode.values().length];

    static {
        // Each entry sits in its own try. A constant missing from the enum at run time then throws
        // NoSuchFieldError for that entry only, the other entries are still filled, and the class
        // still loads.
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$sen$faridlatrach$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sen$faridlatrach$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$sen$faridlatrach$PlayerState = new int[PlayerState.values().length];
        try {
            // For example, PlayerState.Paused maps to 4 at whatever ordinal it has, so a switch
            // reading this table takes case 4 for it.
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

/*
 * Keeps a table for each of four enums, mapping every listed constant's ordinal to a fixed case
 * number from 1 upward. A switch can then branch on a stable int even if the constants are
 * reordered. Each table's length comes from values().length. Any constant not listed keeps 0.
 */
package com.fennora.faridlatrach;

final class EnumSwitchMapsAlt {

    static final int[] $SwitchMap$com$sen$faridlatrach$PlayerState;

    static final int[] $SwitchMap$com$sen$faridlatrach$PlaylistStatus;

    static final int[] $SwitchMap$com$sen$faridlatrach$RepeatMode;

    /**
     * Only this table is built in its declaration, ahead of the static block. The other three are
     * allocated in the block right before their entries are set.
     */
    static final int[] $SwitchMap$com$sen$faridlatrach$PlaylistMode = new int[PlaylistMode.values().length];

    static {
        // Wrapping each entry in its own try means that a constant absent from the enum at run
        // time throws NoSuchFieldError for that entry alone. The other entries are still set, and
        // class loading does not fail.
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
            // For example, PlayerState.Preparing maps to 1 whatever its ordinal is, so a switch
            // reading this table takes case 1 for it.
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

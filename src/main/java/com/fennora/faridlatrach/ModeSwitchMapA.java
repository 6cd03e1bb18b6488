/*
 * Builds four static int tables that translate enum ordinals into small case numbers, one each for
 * PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. Each table is sized to its enum's
 * values().length and filled once, when the class is first initialized. A switch reads
 * table[value.ordinal()] and branches on the number, so the cases keep working if constants are
 * reordered.
 */
package com.fennora.faridlatrach;

/**
 * Ordinal lookup tables for switches over the player's enums.
 */
final class ModeSwitchMapA {

        /**
         * Sized by its field initializer, which runs before the static block; the other three
         * tables are created inside that block.
         */
        static final int[] $SwitchMap$com$sen$faridlatrach$PlayOrder = new int[PlaylistMode.values().length];
        static final int[] $SwitchMap$com$sen$faridlatrach$PlaylistError;
        static final int[] $SwitchMap$com$sen$faridlatrach$PlayerState;
        static final int[] $SwitchMap$com$sen$faridlatrach$RepeatMode;

        static
        {
            // Each assignment is guarded on its own: if a constant is missing at run time,
            // NoSuchFieldError is swallowed and only that slot stays 0.
            try {
                // If SEQUENTIAL's ordinal is 0, slot 0 becomes 1; any slot never assigned keeps 0,
                // which matches no case.
                $SwitchMap$com$sen$faridlatrach$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;}
            catch (final NoSuchFieldError ignored) {}

            try {
                $SwitchMap$com$sen$faridlatrach$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
            }
            catch (final NoSuchFieldError ignored) {}

            $SwitchMap$com$sen$faridlatrach$PlaylistError = new int[PlaylistStatus.values().length];

            try {
                $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
            }
            catch (final NoSuchFieldError ignored) {}

            try {
                $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
            }
            catch (final NoSuchFieldError ignored) {}

            try {
                $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
            }
            catch (final NoSuchFieldError ignored) {}

            $SwitchMap$com$sen$faridlatrach$PlayerState = new int[PlayerState.values().length];

            try {
                $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Preparing.ordinal()] = 1;
            }
            catch (final NoSuchFieldError ignored) {}

            try {
                $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Stopped.ordinal()] = 2;
            }
            catch (final NoSuchFieldError ignored) {}

            try {
                $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Playing.ordinal()] = 3;
            }
            catch (final NoSuchFieldError ignored) {}

            try {
                $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Paused.ordinal()] = 4;
            }
            catch (final NoSuchFieldError ignored) {}

            $SwitchMap$com$sen$faridlatrach$RepeatMode = new int[RepeatMode.values().length];

            try {
                $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
            }
            catch (final NoSuchFieldError ignored) {}

            try {
                $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
            }
            catch (final NoSuchFieldError ignored) {}

            try {
                $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
            }
            catch (final NoSuchFieldError ignored) {}
        }


}

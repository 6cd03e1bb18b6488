/*
 * Maps enum constants to small case numbers through their ordinals. Each table is indexed by
 * ordinal() and holds 1, 2, 3 and so on for the listed constants, in order.
 */
package com.fennora.faridlatrach;

// Ordinal lookup tables used by switch statements over these enums
final class EnumSwitchMaps5 {

  /**
   * Sized by values().length, so every ordinal is a valid index; constants that are not listed
   * keep the default 0.
   */
  static final int[] playOrderMap = new int[PlaylistMode.values().length];

  static final int[] playlistStatusMap;

  static final int[] playerStateMap;

  static final int[] repeatModeMap;

  static {
    // A NoSuchFieldError, raised when a constant is missing from the enum at run time, is
    // swallowed so the rest of the table still fills and class loading does not fail.
    try {
      playOrderMap[PlaylistMode.SEQUENTIAL
          .ordinal()] = 1;
    } catch (NoSuchFieldError ex) {
    }
    try {
      playOrderMap[PlaylistMode.SHUFFLE
          .ordinal()] = 2;
    } catch (NoSuchFieldError ex) {
    }

    playlistStatusMap = new int[PlaylistStatus.values().length];
    try {
      playlistStatusMap[PlaylistStatus.ERROR_SAVING
          .ordinal()] = 1;
    } catch (NoSuchFieldError ex) {
    }
    try {
      playlistStatusMap[PlaylistStatus.ERROR_LOADING
          .ordinal()] = 2;
    } catch (NoSuchFieldError ex) {
    }
    try {
      playlistStatusMap[PlaylistStatus.ERROR_EXPANDING
          .ordinal()] = 3;
    } catch (NoSuchFieldError ex) {
    }

    playerStateMap = new int[PlayerState.values().length];
    try {
      playerStateMap[PlayerState.Preparing
          .ordinal()] = 1;
    } catch (NoSuchFieldError ex) {
    }
    try {
      playerStateMap[PlayerState.Stopped
          .ordinal()] = 2;
    } catch (NoSuchFieldError ex) {
    }
    try {
      playerStateMap[PlayerState.Playing
          .ordinal()] = 3;
    } catch (NoSuchFieldError ex) {
    }
    try {
      // Example: PlayerState.Paused stores 4 at its own ordinal, so
      // playerStateMap[state.ordinal()] yields 4 and selects the Paused case.
      playerStateMap[PlayerState.Paused
          .ordinal()] = 4;
    } catch (NoSuchFieldError ex) {
    }

    repeatModeMap = new int[RepeatMode.values().length];
    try {
      repeatModeMap[RepeatMode.OFF
          .ordinal()] = 1;
    } catch (NoSuchFieldError ex) {
    }
    try {
      repeatModeMap[RepeatMode.ONE_TRACK
          .ordinal()] = 2;
    } catch (NoSuchFieldError ex) {
    }
    try {
      repeatModeMap[RepeatMode.ALL_TRACKS
          .ordinal()] = 3;
    } catch (NoSuchFieldError ex) {
    }
  }
}

/*
 * Holds lookup tables that turn ordinals of PlaylistMode, PlaylistStatus, PlayerState and
 * RepeatMode into case numbers starting at 1. Each array is sized to its enum's values(), so any
 * ordinal indexes safely. Constants not listed keep the int default 0, which matches no case.
 */
package com.fennora.faridlatrach;

final class SwitchMaps2 {
  // ordinal lookup tables for enum switches
  static final int[] $SwitchMap$PlayOrder = new int[PlaylistMode.values().length];
  static final int[] $SwitchMap$StorageError;
  static final int[] $SwitchMap$PlayerState;
  static final int[] $SwitchMap$RepeatMode;

  static {
    // A NoSuchFieldError for a missing constant only leaves that entry at 0, so the rest of the
    // table still fills.
    try {
      $SwitchMap$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    } catch (final NoSuchFieldError e) {}
    try {
      $SwitchMap$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
    } catch (final NoSuchFieldError e) {}
    $SwitchMap$StorageError = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (final NoSuchFieldError e) {}
    try {
      $SwitchMap$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (final NoSuchFieldError e) {}
    try {
      $SwitchMap$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (final NoSuchFieldError e) {}
    $SwitchMap$PlayerState = new int[PlayerState.values().length];
    // For example, PlayerState.Paused maps to 4 whatever its ordinal is.
    try {
      $SwitchMap$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    } catch (final NoSuchFieldError e) {}
    try {
      $SwitchMap$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    } catch (final NoSuchFieldError e) {}
    try {
      $SwitchMap$PlayerState[PlayerState.Playing.ordinal()] = 3;
    } catch (final NoSuchFieldError e) {}
    try {
      $SwitchMap$PlayerState[PlayerState.Paused.ordinal()] = 4;
    } catch (final NoSuchFieldError e) {}
    $SwitchMap$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (final NoSuchFieldError e) {}
    try {
      $SwitchMap$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (final NoSuchFieldError e) {}
    try {
      $SwitchMap$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (final NoSuchFieldError e) {}
  }

}

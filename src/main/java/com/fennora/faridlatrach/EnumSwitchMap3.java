/*
 * The tables are filled once in the static initializer, when the class is first loaded. Each array
 * is read by indexing it with a constant's ordinal().
 */
package com.fennora.faridlatrach;

/**
 * Maps each enum constant's ordinal to a case number for switches on PlaylistMode, PlaylistStatus,
 * PlayerState and RepeatMode. Slots left at 0 match no case.
 */
final class EnumSwitchMap3
{
  /**
   * Sized from PlaylistMode.values() so each ordinal has a slot; SEQUENTIAL gets 1 and SHUFFLE
   * gets 2.
   */
  static final int[] $SwitchMap$com$sen$faridlatrach$PlayOrder = new int[PlaylistMode.values().length];
  static final int[] $SwitchMap$com$sen$faridlatrach$PlaylistError;
  static final int[] $SwitchMap$com$sen$faridlatrach$PlayerState;
  static final int[] $SwitchMap$com$sen$faridlatrach$RepeatMode;

  static
  {
    // Each assignment has its own try. If a constant is absent from the enum loaded at run time,
    // the NoSuchFieldError leaves only that slot at 0 and the other slots still fill.
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError error)
    {
    }
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError error)
    {
    }
    // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3; any other PlaylistStatus
    // stays 0.
    $SwitchMap$com$sen$faridlatrach$PlaylistError = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError error)
    {
    }
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError error)
    {
    }
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError error)
    {
    }
    // Preparing, Stopped, Playing and Paused map to 1 through 4 in that order, so Paused reads 4
    // whatever its ordinal is.
    $SwitchMap$com$sen$faridlatrach$PlayerState = new int[PlayerState.values().length];
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError error)
    {
    }
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError error)
    {
    }
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError error)
    {
    }
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError error)
    {
    }
    // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3; these numbers follow this listing, not
    // necessarily the ordinals.
    $SwitchMap$com$sen$faridlatrach$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError error)
    {
    }
    try
    {
      $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError error)
    {
    }
    try
    {
      $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError error)
    {
    }
  }
}

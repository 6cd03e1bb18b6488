/*
 * Fills four static int arrays, each sized to one enum's values() and indexed by ordinal, with
 * 1-based case numbers.
 */
package com.fennora.faridlatrach;

// Ordinal lookup tables for switches over the player enums.
final class MainSwitchMaps
{
  /**
   * Sized from PlaylistMode: SEQUENTIAL maps to 1 and SHUFFLE to 2.
   */
  static final int[] $SwitchMap$com$sen$faridlatrach$PlayOrder = new int[PlaylistMode.values().length];
  static final int[] $SwitchMap$com$sen$faridlatrach$PlaylistError;
  static final int[] $SwitchMap$com$sen$faridlatrach$PlayerState;
  static final int[] $SwitchMap$com$sen$faridlatrach$RepeatMode;
  
  /**
   * Each slot starts at 0, so any constant not listed here keeps 0 and matches no numbered case.
   */
  static
  {
    try
    {
      // Each assignment sits in its own try, so a NoSuchFieldError for a constant absent at run
      // time skips only that entry and the rest still load.
      $SwitchMap$com$sen$faridlatrach$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING become 1, 2 and 3.
    $SwitchMap$com$sen$faridlatrach$PlaylistError = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    // Preparing, Stopped, Playing and Paused become 1 to 4; for example, Paused.ordinal() indexes
    // the slot holding 4.
    $SwitchMap$com$sen$faridlatrach$PlayerState = new int[PlayerState.values().length];
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$sen$faridlatrach$PlayerState[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    // OFF, ONE_TRACK and ALL_TRACKS become 1, 2 and 3.
    $SwitchMap$com$sen$faridlatrach$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$sen$faridlatrach$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
  }
}

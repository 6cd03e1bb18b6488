/*
 * Maps each enum constant's ordinal to a case number starting at 1, so a switch can read an int
 * array instead of the enum directly. Constants left unlisted keep the default 0, which matches no
 * case.
 */
package com.fennora.faridlatrach;

// Ordinal lookup tables for switches over the player's enums.
final class EnumSwitchMaps16
{

	/**
	 * Each array is sized from values(), so any ordinal is in range; constants added later read 0.
	 */
	static final int playOrderMap[];
	static final int playlistStatusMap[];
	static final int playerStateMap[];
	static final int repeatModeMap[];

	static
	{
		playOrderMap = new int[PlaylistMode.values().length];

		playOrderMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		playOrderMap[PlaylistMode.SHUFFLE.ordinal()] = 2;

		playlistStatusMap = new int[PlaylistStatus.values().length];

		// Only the three error statuses get numbers; every other PlaylistStatus reads 0.
		playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;

		playerStateMap = new int[PlayerState.values().length];

		playerStateMap[PlayerState.Preparing.ordinal()] = 1;
		playerStateMap[PlayerState.Stopped.ordinal()] = 2;
		playerStateMap[PlayerState.Playing.ordinal()] = 3;
		playerStateMap[PlayerState.Paused.ordinal()] = 4;

		repeatModeMap = new int[RepeatMode.values().length];

		repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
	}
}

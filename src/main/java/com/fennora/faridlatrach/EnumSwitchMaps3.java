package com.fennora.faridlatrach;

// Compiler-generated switch enumeration helper.
// Maps play order, playlist error, player state and repeat mode values to switch case numbers.
final class EnumSwitchMaps3 {

	/**
	 * Each array is sized from values(), so every ordinal has a slot; a constant with no mapping
	 * keeps 0, which matches no case number.
	 */
	static final int[] playOrderMap = new int[PlaylistMode.values().length];
	static final int[] playlistErrorMap;
	static final int[] playerStateMap;
	static final int[] repeatModeMap;

	static {
		// Each entry has its own try, so a constant missing at run time leaves only its slot at 0
		// and the rest still fill in.
		try {
			playOrderMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			// Field not found
		}
		try {
			playOrderMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			// Field not found
		}
		// Case numbers start at 1 in every map because 0 means no mapping.
		playlistErrorMap = new int[PlaylistStatus.values().length];
		try {
			playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			// Field not found
		}
		try {
			playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			// Field not found
		}
		try {
			playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			// Field not found
		}
		playerStateMap = new int[PlayerState.values().length];
		try {
			playerStateMap[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			// Field not found
		}
		try {
			playerStateMap[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			// Field not found
		}
		try {
			playerStateMap[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			// Field not found
		}
		try {
			playerStateMap[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
			// Field not found
		}
		repeatModeMap = new int[RepeatMode.values().length];
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			// Field not found
		}
		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			// Field not found
		}
		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			// Field not found
		}
	}
}

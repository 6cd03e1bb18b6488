/*
 * Lookup tables from enum ordinal to a fixed case number for PlaylistMode, PlaylistStatus,
 * PlayerState and RepeatMode. Each array is sized to its enum's values().length, and every
 * constant not listed maps to 0. Each store has its own NoSuchFieldError catch, so a constant
 * missing at run time leaves only its own slot at 0.
 */
package com.fennora.faridlatrach;

final class SwitchMaps {
	/**
	 * Only SEQUENTIAL (1) and SHUFFLE (2) are set, so any other PlaylistMode reads 0.
	 */
	static final int playOrderMap[] = new int[PlaylistMode.values().length];
	static final int playlistStatusMap[];
	static final int playerStateMap[];
	static final int repeatModeMap[];

	static {
		try {
			playOrderMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e1) {
		}
		try {
			playOrderMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e2) {
		}
		playlistStatusMap = new int[PlaylistStatus.values().length];
		try {
			playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e1) {
		}
		try {
			playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e2) {
		}
		try {
			playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e3) {
		}
		playerStateMap = new int[PlayerState.values().length];
		try {
			playerStateMap[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e1) {
		}
		try {
			playerStateMap[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e2) {
		}
		try {
			playerStateMap[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e3) {
		}
		try {
			playerStateMap[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e4) {
		}
		repeatModeMap = new int[RepeatMode.values().length];
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e1) {
		}
		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e2) {
		}
		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e3) {
		}
	}
}

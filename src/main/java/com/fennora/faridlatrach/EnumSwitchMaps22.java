/*
 * Holds four tables, indexed by enum ordinal, that turn PlaylistMode, PlaylistStatus, PlayerState
 * and RepeatMode constants into case numbers starting at 1. The static block fills them once, when
 * the class is initialized, and constants not listed keep 0.
 */
package com.fennora.faridlatrach;

// Compiler-generated switch enumeration helper.
// Maps play order, playlist error, player state and repeat mode values to switch case numbers.
final class EnumSwitchMaps22 {

	/**
	 * Sized by values().length, so every ordinal of the enum is a valid index.
	 */
	static final int playOrderMap[] = new int[PlaylistMode.values().length];
	static final int playlistErrorMap[];
	static final int playerStateMap[];
	static final int repeatModeMap[];

	static {
		// Each assignment has its own catch, so a constant missing at run time leaves only its
		// slot at 0 and the remaining slots still fill.
		try {
			playOrderMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			playOrderMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) {
		}
		playlistErrorMap = new int[PlaylistStatus.values().length];
		try {
			playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError _ex) {
		}
		playerStateMap = new int[PlayerState.values().length];
		try {
			playerStateMap[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			playerStateMap[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			playerStateMap[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			playerStateMap[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError _ex) {
		}
		// For example, RepeatMode.ALL_TRACKS gives repeatModeMap[ALL_TRACKS.ordinal()] == 3.
		repeatModeMap = new int[RepeatMode.values().length];
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) {
		}
		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError _ex) {
		}
	}
}

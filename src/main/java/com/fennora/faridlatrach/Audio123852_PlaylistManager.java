/*
 * Serves playlist work from an IntentService queue. A load reads a saved playlist via
 * PlaylistStore and accepts it only within a maximum age. An expand builds a new playlist from the
 * cached one plus four string-array resources with PlaylistBuilder, and a save writes the cached
 * playlist through PlaylistStore. Because the working playlist sits in a static field, a load or
 * setCurrentPlaylist has to run before an expand or save. setStatus records every state in memory
 * and in shared preferences for the static is* queries, and results go out as broadcasts.
 * Cancelling happens on the main thread in onStartCommand, flagging whatever the worker is doing.
 */
package com.fennora.faridlatrach;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio123852_PlaylistManager extends IntentService {

	/*
	 * =======================================================================
	 * constants
	 * =======================================================================
	 */

	// constants
	private static final String EXTRA_FILENAME = "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME";
	/**
	 * Upper age limit for a saved playlist in milliseconds; an absent extra means one day, and a
	 * value of zero or less accepts a playlist of any age.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_FILES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.fennora.faridlatrach.PlaylistManager.extra.STATUS";

	/**
	 * Only these three of the four request actions do work in onHandleIntent; CANCEL is acted on
	 * in onStartCommand, and other actions pass through untouched.
	 */
	private static final String ACTION_LOAD = "com.fennora.faridlatrach.Audio123852.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.fennora.faridlatrach.Audio123852.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.fennora.faridlatrach.Audio123852.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.fennora.faridlatrach.Audio123852.PlaylistManager.action.CANCEL";

	/**
	 * Result broadcasts carry CATEGORY_DEFAULT: LOADED and SAVED include the filename, NOT_LOADED
	 * adds the status, EXPANDED carries the new playlist id, and ERROR carries the status with the
	 * filename and playlist id when they are non-null.
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.fennora.faridlatrach.Audio123852.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.fennora.faridlatrach.Audio123852.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = "com.fennora.faridlatrach.Audio123852.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.fennora.faridlatrach.Audio123852.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_ERROR = "com.fennora.faridlatrach.Audio123852.PlaylistManager.broadcast.ERROR";

	/*
	 * =======================================================================
	 * variables
	 * =======================================================================
	 */

	// variables
	private static Playlist cachedPlaylist;
	/**
	 * Mirrors the last setStatus call; the NOT_LOADED and error broadcasts send its name, and the
	 * cancel paths check it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set to true on the main thread by a cancel intent and read on the worker thread, hence
	 * volatile; no code here clears it.
	 */
	private volatile boolean cancelled;
	/**
	 * PlaylistStore of the latest load or save, replaced on each call; cancellation writes its
	 * state field from the main thread.
	 */
	private volatile PlaylistStore loader;
	/**
	 * PlaylistBuilder of the latest expand, cancelled by onStartCommand or onDestroy.
	 */
	private volatile PlaylistBuilder expander;

	/*
	 * =======================================================================
	 * constructor
	 * =======================================================================
	 */

	public Audio123852_PlaylistManager() {
		super("Audio123852_PlaylistManager");
	}

	/*
	 * =======================================================================
	 * getters and setters
	 * =======================================================================
	 */

	static Playlist getCurrentPlaylist() {
		// Shared by all instances in the process and kept only in memory; it is null until a load,
		// an expand or setCurrentPlaylist stores a playlist.
		return cachedPlaylist;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		cachedPlaylist = playlist;
	}

	/**
	 * Queries the shared preferences, not the instance field, so any context can ask; without a
	 * STATUS key it returns UNKNOWN, and valueOf throws IllegalArgumentException for a stored name
	 * that is not an enum constant.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences = context.getSharedPreferences(
				"com.fennora.faridlatrach.Audio123852.PlaylistManager",
				Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains("STATUS")) {
				result = PlaylistStatus.valueOf(sharedPreferences.getString(
						"STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	/**
	 * Updates the field and commits the name synchronously, so getStatus reads the new value as
	 * soon as this returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		final SharedPreferences sharedPreferences = getSharedPreferences(
				"com.fennora.faridlatrach.Audio123852.PlaylistManager",
				Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences
					.edit();
			if (sharedPreferencesEditor != null) {
				sharedPreferencesEditor.putString("STATUS", status.name());
				sharedPreferencesEditor.commit();
			}
		}
	}

	static boolean isExpanding(final ContextWrapper context) {
		boolean result = false;
		if (getStatus(context) == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = getStatus(context);
		if ((status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING)) {
			result = true;
		}
		return result;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = getStatus(context);
		if ((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING)) {
			result = true;
		}
		return result;
	}

	/*
	 * =======================================================================
	 * component life cycle
	 * =======================================================================
	 */

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Pending or running loads are cancelled through their state field, but not while the
		// status is SAVING, matching onStartCommand; a pending or running builder is cancelled as
		// well.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = CancelState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/*
	 * =======================================================================
	 * service functionality
	 * =======================================================================
	 */

	@Override
	protected void onHandleIntent(final Intent intent) {
		// Executed on the worker thread, one intent after another; every branch publishes a
		// working status before doing anything else.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeInMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
				if ((filename != null) && (!"".equals(filename))) {
					final Playlist playlist = loadPlaylist(filename,
							maxAgeInMillisecs);
					// If the flag, the store or the builder of an earlier expand shows
					// cancellation, a loaded playlist is thrown away and CANCELLED_LOADING goes
					// out as an error.
					if ((!cancelled)
							&& ((loader == null) || (!loader.isCancelled()))
							&& ((expander == null) || (!expander.isCancelled()))) {
						final Intent playlistLoadedIntent = new Intent();
						if (playlist != null) {
							if (playlist != null) {
								playlistLoadedIntent.setAction(ACTION_PLAYLIST_LOADED);
								playlistLoadedIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								// Cached before broadcasting so receivers can call
								// getCurrentPlaylist at once; status stays FRESH from loadPlaylist.
								setCurrentPlaylist(playlist);
								playlistLoadedIntent.putExtra(
										EXTRA_FILENAME, filename);
								sendBroadcast(playlistLoadedIntent);
							}
						} else {
							// Sends whatever status loadPlaylist left: STALE, NOT_FOUND or
							// ERROR_LOADING.
							playlistLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							playlistLoadedIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							playlistLoadedIntent.putExtra(EXTRA_STATUS,
									status.name());
							playlistLoadedIntent.putExtra(
									EXTRA_FILENAME, filename);
							sendBroadcast(playlistLoadedIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// Without a usable filename nothing is loaded and ERROR_LOADING is reported.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The input is the cached playlist from an earlier load; if none is cached the
				// result is ERROR_EXPANDING with no playlist id.
				final Playlist inputPlaylist = getCurrentPlaylist();
				if (inputPlaylist != null) {
					
					final String inputPlaylistId = inputPlaylist.getId();
					Playlist outputPlaylist = null;
					// The four resource ids are taken from the intent with 0 as the fallback and
					// handed straight to getStringArray.
					final int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String outputFilename = intent
							.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// An empty filename disables saving; a null one does not, and that save then
					// fails with ERROR_SAVING inside savePlaylist.
					if (!"".equals(outputFilename)) {
						saveAfterExpanding = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					if (!cancelled) {
						if (inputPlaylist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								expander = new PlaylistBuilder(inputPlaylist.getId(),
										inputPlaylist.getName());
								if (expander != null) {
									// Covers a cancel that landed between the flag check above and
									// the builder assignment, when there was no builder for
									// onStartCommand to cancel.
									if (cancelled) {
										expander.cancel();
									}
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									// The result copies id, name and description from the input
									// and adds one track set from the parallel files, titles,
									// descriptions and track-type arrays.
									outputPlaylist = expander
											.setDescription(inputPlaylist.getDescription())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylist.getId());
						return;
					}
					// A cancelled builder overrides a finished build: the output is discarded, the
					// cache keeps the input, and CANCELLED_EXPANDING is sent with the input id.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylistId);
					} else if (outputPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						final Intent playlistExpandedIntent = new Intent();
						if (outputPlaylist != null) {
							playlistExpandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The cache is updated before the broadcast so receivers and any later
							// SAVE see the expanded playlist.
							setCurrentPlaylist(outputPlaylist);
							playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID,
									outputPlaylist.getId());
							sendBroadcast(playlistExpandedIntent);
						}
						// The optional save runs after the EXPANDED broadcast, moving the status
						// to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(outputPlaylist, outputFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, inputPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Writes the cached playlist; if nothing is cached or the filename is missing or
				// empty, the result is ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(),
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		// Called on the main thread for each incoming intent before it is queued, which is how a
		// cancel reaches running work; the cancel intent is still queued by super, and
		// onHandleIntent does nothing with it.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			if (loader != null && status != PlaylistStatus.SAVING) {
				loader.state = CancelState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(final String filename,
			final long maxAgeInMillisecs) {
		Playlist result = null;
		// Each load gets its own store, so the cancel paths hit the current load.
		loader = new PlaylistStore();
		if (loader != null) {
			try {
				final long loadingStartTimestamp = System.currentTimeMillis();
				loader.load(Audio123852_PlaylistManager.this, filename);
				if ((!loader.isCancelled()) && (!loader.isFailed())) {
					// Age is the load start time minus the store's timestamp. Under the default
					// limit of 86,400,000 ms, a playlist saved 7,200,000 ms earlier counts as
					// FRESH, and a timestamp after the start makes the age negative, so it is
					// STALE.
					final long playlistAge = loadingStartTimestamp
							- loader.timestamp;
					// a non-positive max age accepts a saved playlist of any age
					if ((maxAgeInMillisecs <= 0)
							|| ((playlistAge >= 0) && (playlistAge <= maxAgeInMillisecs))) {
						result = loader.readPlaylist(Audio123852_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException e) {
				// Java requires this subclass handler before the IOException one; a missing file
				// yields NOT_FOUND, other read errors ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		// Requires a playlist and a non-empty filename; anything else drops to the ERROR_SAVING
		// report below.
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces loader with a store for this save; because the status is already SAVING,
			// the cancel paths leave it running.
			loader = new PlaylistStore(playlist);
			if (loader != null) {
				try {
					loader.save(Audio123852_PlaylistManager.this, filename);
					setStatus(PlaylistStatus.SAVED);
					final Intent playlistSavedIntent = new Intent();
					playlistSavedIntent.setAction(ACTION_PLAYLIST_SAVED);
					playlistSavedIntent
							.addCategory(Intent.CATEGORY_DEFAULT);
					playlistSavedIntent.putExtra(EXTRA_FILENAME,
							filename);
					sendBroadcast(playlistSavedIntent);
					return;
				} catch (final IOException e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
		}
		// Shared failure exit for bad input and for an IOException from save; success returns
		// earlier.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastError(final String filename, final String inputPlaylistId) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status at send time, which is why every caller sets the error status first.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (inputPlaylistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID,
					inputPlaylistId);
		}
		sendBroadcast(errorIntent);
	}

}

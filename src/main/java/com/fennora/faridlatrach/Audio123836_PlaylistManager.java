/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through broadcasts and a PlaylistStatus. setStatus stores that status
 * in a field and commits it to private shared preferences, which is where the static query helpers
 * read it. A LOAD accepts a stored playlist only if it is within a maximum age. An EXPAND rebuilds
 * the static current playlist with tracks from four string-array resources and can then save it,
 * and a SAVE writes the current playlist. A CANCEL acts in onStartCommand on the main thread,
 * setting a volatile flag and cancelling the live store or builder. During expansion, any
 * cancellation after the early check is detected through the builder itself.
 */
package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio123836_PlaylistManager extends IntentService {

	/**
	 * Set from the main thread by a CANCEL and read on the worker thread; nothing clears it once
	 * it is set.
	 */
	private volatile boolean cancelled;
	/**
	 * The builder of the last expand. It is cancelled by onStartCommand, and also by the worker
	 * itself when the flag was set before the builder was created.
	 */
	private volatile PlaylistBuilder playlistExpander;
	/**
	 * Replaced by each load or save, so a cancel always targets the most recent store.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistStatus status;
	/**
	 * Shared by every instance and outlives any single service run.
	 */
	private static Playlist currentPlaylist;

	public Audio123836_PlaylistManager() {
		super(Audio123836_PlaylistManager.class.getSimpleName());

		this.status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the committed status and falls back to UNKNOWN when nothing is stored. The stored
	 * string has to be a PlaylistStatus constant name or valueOf throws IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPreferences = contextWrapper
				.getSharedPreferences("com.fennora.faridlatrach.Audio123836.PlaylistManager",
						Context.MODE_PRIVATE);

		if ((sharedPreferences != null)
				&& sharedPreferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sharedPreferences.getString(
											"STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio123836_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);

		return ((status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);

		return ((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * The status extra is taken from the field at send time, so callers set the status before
	 * calling. Null filename or id values are left out of the broadcast.
	 */
	private void broadcastError(String filename,
								String playlistId) {
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction("com.fennora.faridlatrach.Audio123836.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());

		if (filename != null) {
			broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
									 filename);
		}

		if (playlistId != null) {
			broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
									 playlistId);
		}

		sendBroadcast(broadcastIntent);
	}

	/**
	 * Returns a playlist only when it is fresh. Otherwise it returns null with status STALE,
	 * NOT_FOUND or ERROR_LOADING, or with LOADING still set if the store was cancelled.
	 */
	private Playlist loadPlaylist(String filename,
								  long maxAgeMillis) {
		Playlist playlist = null;
		long now;
		long age;

		playlistStore = new PlaylistStore();

		if (playlistStore != null) {
			try {
				// The time is taken before load, so the reading time is not counted in the age.
				now = System.currentTimeMillis();
				playlist = null;
				playlistStore.load(this,
										filename);

				if (!(playlistStore.isCancelled() || playlistStore.isFailed())) {
					age = now - playlistStore.timestamp;

					// For example, with a limit of 86400000 and a stored timestamp 90000000 ms
					// old, the age exceeds the limit, giving STALE. A negative age also gives
					// STALE, and a limit of zero or less accepts any age.
					if ((maxAgeMillis <= 0)
							|| ((age >= 0)
									&& (age <= maxAgeMillis))) {
						playlist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException fileNotFoundException) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioException) {
				ioException.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * A null playlist, an empty or null filename, or an IOException during the write all end in
	 * ERROR_SAVING plus an ERROR broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist,
							  String filename) {
		boolean success = false;

		if ((playlist != null) && (filename != null)
				&& !"".equals(filename)) {
			// SAVING must be set before the store is created, because both cancel paths skip the
			// store while the status is SAVING.
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);

			if (playlistStore != null) {
				try {
					playlistStore.save(this,
											filename);
					success = true;
					setStatus(PlaylistStatus.SAVED);

					Intent broadcastIntent  = new Intent();

					broadcastIntent.setAction("com.fennora.faridlatrach.Audio123836.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
											 filename);
					sendBroadcast(broadcastIntent);
				}
				catch (IOException ioException) {
					ioException.printStackTrace();
				}
			}
			else {
				return;
			}
		}

		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,
						   null);
		}
	}

	/**
	 * Keeps the field and the preference in step. commit writes synchronously, so getStatus from
	 * any context sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.fennora.faridlatrach.Audio123836.PlaylistManager",
				Context.MODE_PRIVATE);

		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();

			if (editor != null) {
				editor.putString("STATUS",
								 status.name());
				editor.commit();
			}
		}
	}

	@Override

	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// An active store is cancelled unless it is saving; a running builder is always cancelled.
		if ((status != PlaylistStatus.SAVING) && (playlistStore != null)
				&& (playlistStore.isPending() || playlistStore.isRunning())) {
			// Send a stop to the store, too
			playlistStore.state = CancelState.CANCELLED;
		}

		if ((playlistExpander != null) && (playlistExpander.isPending()
										   || playlistExpander.isRunning())) {
			// Interrupt the expander, too
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Handles one queued intent at a time on the worker thread. A null intent or an unrecognised
	 * action is ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		boolean saveAfterExpanding;
		boolean success = false;
		long maxAgeMillis;
		Playlist newPlaylist = null;
		String filename;

		if (intent != null) {
			action = intent.getAction();

			if ("com.fennora.faridlatrach.Audio123836.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
				// If no limit is given, 86400000 ms, which is 24 hours, applies.
				maxAgeMillis = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
												   86400000L);

				if ((filename == null)
								|| "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,
								   null);
				}
				else {
					newPlaylist = loadPlaylist(filename,
											   maxAgeMillis);

					// Cancellation is checked first, so a cancelled load is reported as
					// CANCELLED_LOADING even if data came back.
					if (cancelled || ((playlistStore != null)
													  && playlistStore.isCancelled()) || ((playlistExpander != null)
																						&& playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,
									   null);
					}
					else {
						if (newPlaylist != null) {
							if (newPlaylist != null) {
								Intent broadcastIntent  = new Intent();

								broadcastIntent.setAction("com.fennora.faridlatrach.Audio123836.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is assigned before sending, so
								// PLAYLIST_LOADED receivers can read it right away.
								currentPlaylist = newPlaylist;
								broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
														 filename);
								sendBroadcast(broadcastIntent);
							}
						}
						else {
							Intent broadcastIntent  = new Intent();

							// The status tells why nothing loaded: STALE, NOT_FOUND or
							// ERROR_LOADING.
							broadcastIntent.setAction("com.fennora.faridlatrach.Audio123836.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS",
													 status.name());
							broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
													 filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			}
			else if ("com.fennora.faridlatrach.Audio123836.PlaylistManager.action.EXPAND".equals(action)) {
				String playlistId = null;
				int filesResId;
				int titlesResId;
				int decriptionsResId;
				int trackTypesResId;
				String[] trackFileNames = null;
				String[] trackTitles = null;
				String[] trackDescriptions = null;
				String[] trackTypes = null;
				Resources resources;

				setStatus(PlaylistStatus.EXPANDING);
				// Works from the static current playlist. If that is null, the request goes
				// straight to ERROR_EXPANDING with no playlist id.
				newPlaylist = currentPlaylist;

				if (newPlaylist != null) {
					playlistId = newPlaylist.getId();
					// Each id must refer to a string-array resource, or getStringArray throws
					// Resources.NotFoundException.
					filesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
													0);
					titlesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
													 0);
					decriptionsResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
														  0);
					trackTypesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
														 0);
					filename = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
					// Saving is turned off only by an empty filename. A null filename still
					// passes, and savePlaylist then reports ERROR_SAVING.
					saveAfterExpanding = !"".equals(filename)
										 && intent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
																   false);

					// A cancel that arrived before this point is reported at once and no resources
					// are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,
									   newPlaylist.getId());
						newPlaylist = null;
					}
					else if (newPlaylist != null) {
						resources = getResources();

						if (resources != null) {
							// The builder copies the current description, then adds the
							// resource tracks.
							playlistExpander = new PlaylistBuilder(newPlaylist.getId(),
									newPlaylist.getName());

							if (playlistExpander != null) {
								// If the flag was set before the builder existed, onStartCommand
								// had no builder to cancel, so the worker cancels it here; this
								// lets the later check look only at the builder.
								if (cancelled) {
									playlistExpander.cancel();
								}
								trackFileNames = resources.getStringArray(filesResId);
								trackTitles = resources.getStringArray(titlesResId);
								trackDescriptions = resources.getStringArray(decriptionsResId);
								trackTypes = resources.getStringArray(trackTypesResId);
								newPlaylist = playlistExpander
											  .setDescription(newPlaylist.getDescription())
											  .addTracks(trackFileNames,
												 trackTitles,
												 trackDescriptions,
												 trackTypes)
											  .build();
							}
							else {
								newPlaylist = null;
							}
						}
						else {
							newPlaylist = null;
						}
					}

					// Testing the status first keeps an early cancellation from being broadcast
					// twice.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Cancelled before the builder was created; already reported above
					}
					// A set cancel flag on the expander indicates a manual cancellation
					else if (((playlistExpander != null)
									  && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,
									   playlistId);
					}
					else {
						// After EXPANDED is broadcast, a requested save replaces the status with
						// SAVED or ERROR_SAVING; success is already true, so no ERROR_EXPANDING
						// follows.
						if (newPlaylist != null) {
							success = true;
							setStatus(PlaylistStatus.EXPANDED);

							if (newPlaylist != null) {
								Intent broadcastIntent  = new Intent();

								broadcastIntent.setAction("com.fennora.faridlatrach.Audio123836.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = newPlaylist;
								broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
														 newPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}

							if (saveAfterExpanding) {
								savePlaylist(newPlaylist,
											 filename);
							}
						}

						// Reached when resources or the builder were unavailable and no playlist
						// was produced.
						if (!success) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null,
										   playlistId);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,
								   null);
				}
			}
			else if ("com.fennora.faridlatrach.Audio123836.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// The SAVE action writes the static current playlist; if it is null, savePlaylist
				// reports ERROR_SAVING.
				savePlaylist(currentPlaylist,
							 intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.fennora.faridlatrach.Audio123836.PlaylistManager.action.CANCEL".equals(action)) {
				// Nothing, stopSelf() is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, so a CANCEL can reach a request that the
	 * worker is still running. A store that is saving is not cancelled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null)
				&& "com.fennora.faridlatrach.Audio123836.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;

			if (playlistStore != null && status != PlaylistStatus.SAVING) {
				playlistStore.state = CancelState.CANCELLED;
			}

			if (playlistExpander != null) {
				playlistExpander.cancel();
			}

			stopSelf();
		}

		// The CANCEL intent also goes on to IntentService, where onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent,
									flags,
									startId);
	}

}

/*
 * Handles playlist requests sent as intents, running load, expand and save one after another on a
 * worker thread and announcing each result by broadcast. LOAD reads a file through PlaylistStore
 * and keeps it in the static currentPlaylist; EXPAND adds tracks from four string-array resources
 * through PlaylistBuilder; SAVE writes the current playlist to a file. setStatus is the single
 * writer of the status, which it also commits to SharedPreferences for the static getStatus and
 * is* queries. CANCEL is handled in onStartCommand by raising flags that onHandleIntent tests
 * before and after its long steps.
 */
package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio123731_PlaylistManager extends IntentService {

	/**
	 * Read on the main thread by onStartCommand and onDestroy and written on the worker thread,
	 * hence volatile. Error and NOT_LOADED broadcasts send its name, so setStatus must come first.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by every load and save. Cancellation marks it CANCELLED except while the status is
	 * SAVING.
	 */
	private volatile PlaylistStore fileStore;
	/**
	 * Made fresh by each EXPAND and cancelled by CANCEL or onDestroy.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * One playlist shared across all instances of this class in the process; set by successful
	 * LOAD and EXPAND.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Raised by CANCEL and never lowered in this class, so it stays set for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Gives back the playlist only for a file that loads and is within staleMillis of the current
	 * time; otherwise null, with STALE, NOT_FOUND or ERROR_LOADING in status, or status untouched
	 * after a cancel. staleMillis at or below zero skips the age test.
	 */
	private Playlist loadPlaylist(String filename, long staleMillis) {
		Playlist playlist = null;

		fileStore = new PlaylistStore();
		if (fileStore != null)
			try {
				// Sampled before loading, so load time is not counted as file age.
				long currentTime = System.currentTimeMillis();
				fileStore.load(this, filename);
				// A failed load that was not cancelled is reported as ERROR_LOADING.
				if (fileStore.isCancelled() || fileStore.isFailed()) {
					if (!fileStore.isCancelled())
						setStatus(PlaylistStatus.ERROR_LOADING);
					return null; // Instruction may have been cancelled
				}

				// Example: staleMillis 3600000 and a file saved 1800000 ms before currentTime give
				// elapsed 1800000, within the limit, so the file is read and status becomes FRESH.
				// At 4000000 it would be STALE and left unread, as would any negative elapsed.
				long elapsed = currentTime - fileStore.timestamp;

				// Stale data?
				if (staleMillis > 0
						&& (elapsed < 0 || elapsed > staleMillis)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = fileStore.readPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}

			} catch (final FileNotFoundException e) {
				// Must precede the IOException catch, its superclass, to report NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		return playlist;
	}

	/**
	 * Returns the status last persisted by setStatus, or UNKNOWN before anything is stored. The
	 * stored value is kept after the service ends, so it reflects the last state reached, not
	 * current activity.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.fennora.faridlatrach.Audio123731.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
			if (prefs.contains("STATUS"))
				ret = PlaylistStatus.valueOf(prefs.getString("STATUS",
						PlaylistStatus.UNKNOWN.name()));
		return ret;
	}

	/**
	 * Sets the playlist that a subsequent EXPAND or SAVE will use.
	 */
	static void setCurrentPlaylist(Playlist readPlaylist) {
		currentPlaylist = readPlaylist;
	}

	public Audio123731_PlaylistManager() {
		super("Audio123731_PlaylistManager");
	}

	/**
	 * Saves through a new PlaylistStore and announces PLAYLIST_SAVED with the filename. A null
	 * playlist, a null or empty filename, or an IOException leads to ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// This replaces any earlier store. Under SAVING, onDestroy and CANCEL spare it.
			fileStore = new PlaylistStore(playlist);
			if (fileStore != null)
				try {
					fileStore.save(this, filename);

					// Saving successful ?
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.fennora.faridlatrach.Audio123731.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
							filename);
					sendBroadcast(intent);

				} catch (final IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
		}
	}

	/**
	 * The synchronous commit() means the persisted status is already updated when this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"com.fennora.faridlatrach.Audio123731.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The ERROR broadcast carries the current status name and, when given, the filename and
	 * playlist id.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.fennora.faridlatrach.Audio123731.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		sendBroadcast(intent);
	}

	/**
	 * Each of these queries looks only at the persisted status.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is not flagged, so stopping does not mark a write; a load still
		// pending or running is marked CANCELLED.
		if (!(status == PlaylistStatus.SAVING) && fileStore != null
				&& (fileStore.isPending() || fileStore.isRunning()))
			fileStore.state = CancelState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, taking queued intents one at a time. LOAD, EXPAND and SAVE each
	 * set a starting status and end with a final status and one result broadcast; an EXPAND that
	 * saves afterwards adds the save's broadcast.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.fennora.faridlatrach.Audio123731.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent
						.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
				// Maximum age of the file in milliseconds, one day (86400000) by default; zero or
				// less disables the stale test.
				long maxAgeMillisecs = intent
						.getLongExtra(
								"com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// A CANCEL can land during the load, so the flags are checked after it.
					// expander is left from an earlier EXPAND on this instance, so a cancelled one
					// also turns this load into CANCELLED_LOADING.
					if (cancelled || fileStore != null && fileStore.isCancelled()
							|| expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							/* Then we can broadcast the playlist */
							if (playlist != null) {
								Intent intentBroadcast = new Intent();
								intentBroadcast
										.setAction("com.fennora.faridlatrach.Audio123731.PlaylistManager.broadcast.PLAYLIST_LOADED");
								intentBroadcast
										.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before broadcasting so receivers reading
								// getCurrentPlaylist see it.
								currentPlaylist = playlist;
								intentBroadcast
										.putExtra(
												"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
												filename);
								sendBroadcast(intentBroadcast);
							}
						} else {
							/*
							 * Then we need to notify the receivers that the
							 * playlist could not be loaded.
							 */
							Intent intentBroadcast = new Intent();
							intentBroadcast
									.setAction("com.fennora.faridlatrach.Audio123731.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is STALE, NOT_FOUND or ERROR_LOADING.
							intentBroadcast.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS",
									status.name());
							intentBroadcast.putExtra(
									"com.fennora.faridlatrach.PlaylistManager.extra.FILENAME",
									filename);
							sendBroadcast(intentBroadcast);
						}
					}
				}
			} else if ("com.fennora.faridlatrach.Audio123731.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the current playlist; when there is none the request ends
				// with ERROR_EXPANDING.
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String playlistId = playlist.getId();
					// Ids of the string arrays that supply the files, titles, descriptions and
					// track types; 0 when an extra is missing.
					final int filesArrayResId = intent.getIntExtra(
							"com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID",
							0);
					final int titlesArrayResId = intent.getIntExtra(
							"com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID",
							0);
					final int descriptionsArrayResId = intent
							.getIntExtra(
									"com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					final int trackTypesArrayResId = intent
							.getIntExtra(
									"com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					final String filename = intent
							.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
					// Requires both the SAVE_AFTER_EXPANDING extra and a non-empty filename; null
					// is not excluded here and is rejected later by savePlaylist with
					// ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename)
							&& intent
									.getBooleanExtra(
											"com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
											false);

					// A cancel received before expansion reports CANCELLED_EXPANDING now and
					// leaves playlist null, so no builder is made; the method then carries on to
					// the result checks below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// New builder with the current playlist's id and name; its description
							// is copied and the four arrays become the tracks.
							expander = new PlaylistBuilder(playlist.getId(),
									playlist.getName());
							if (expander != null) {
								String[] filesArray = resources
										.getStringArray(filesArrayResId);
								String[] titlesArray = resources
										.getStringArray(titlesArrayResId);
								String[] descriptionsArray = resources
										.getStringArray(descriptionsArrayResId);
								String[] trackTypesArray = resources
										.getStringArray(trackTypesArrayResId);
								playlist = expander
										.setDescription(playlist.getDescription())
										.addTracks(filesArray, titlesArray,
												descriptionsArray,
												trackTypesArray).build();
							} else
								playlist = null;
						} else
							playlist = null;
					} else
						playlist = null;
					// Only the early-cancel branch can leave CANCELLED_EXPANDING here, since this
					// request set EXPANDING on entry, so this test keeps that case from
					// broadcasting twice.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported before expanding.
					} else if (cancelled || expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent intentBroadcast = new Intent();
							intentBroadcast
									.setAction("com.fennora.faridlatrach.Audio123731.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentBroadcast
									.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded result becomes the shared playlist for later SAVE or
							// EXPAND requests.
							currentPlaylist = playlist;
							intentBroadcast
									.putExtra(
											"com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID",
											playlist.getId());
							sendBroadcast(intentBroadcast);
						}
						// Saving begins only after EXPANDED is set and broadcast, and it then sets
						// SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if ("com.fennora.faridlatrach.Audio123731.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist reads the shared playlist and sets SAVING again, or ERROR_SAVING if
				// the playlist or the filename is missing.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
						currentPlaylist,
						intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME"));
			} else if ("com.fennora.faridlatrach.Audio123731.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}

	/**
	 * Called on the main thread as each intent arrives, so CANCEL can act while the worker is
	 * still busy. Every intent, CANCEL included, then goes to super to be queued as usual.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.fennora.faridlatrach.Audio123731.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				// Skips the store while the status is SAVING so a write is not marked; otherwise
				// the store is set to CANCELLED.
				if (fileStore != null && status != PlaylistStatus.SAVING)
					fileStore.state = CancelState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// Stopping leads to onDestroy, which cancels the store and builder again if either
				// is still pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}

/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each result as a broadcast with CATEGORY_DEFAULT. LOAD reads a stored playlist and,
 * if it is fresh enough, places it in the static currentPlaylist. EXPAND builds a new playlist
 * from that one plus four string-array resources and replaces it, and SAVE writes currentPlaylist
 * to a file. Each step records a PlaylistStatus in a field and in private SharedPreferences, so
 * the static query methods can follow progress from any context. CANCEL is handled in
 * onStartCommand on the calling thread: it sets a flag and cancels the store or builder, which the
 * worker thread then checks.
 */
package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio123734_PlaylistManager extends IntentService {

	// ----------------------------------------------------------------------------
	// -----                        Constants                               -----
	// ----------------------------------------------------------------------------

	private static final int ONE_DAY_MILLISECS = 24 * 60 * 60000;

	/**
	 * Request actions are matched by onHandleIntent and onStartCommand; receivers register for the
	 * broadcast actions below, and every broadcast also carries CATEGORY_DEFAULT.
	 */
	public static final String ACTION_LOAD 														= "com.fennora.faridlatrach.Audio123734.PlaylistManager.action.LOAD";
	public static final String ACTION_CANCEL 													= "com.fennora.faridlatrach.Audio123734.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND 													= "com.fennora.faridlatrach.Audio123734.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE 														= "com.fennora.faridlatrach.Audio123734.PlaylistManager.action.SAVE";
	public static final String PLAYLIST_LOADED 												= "com.fennora.faridlatrach.Audio123734.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED 										= "com.fennora.faridlatrach.Audio123734.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED 											= "com.fennora.faridlatrach.Audio123734.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED 												= "com.fennora.faridlatrach.Audio123734.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String PLAYLIST_MANAGER_ERROR 								= "com.fennora.faridlatrach.Audio123734.PlaylistManager.broadcast.ERROR";

	/**
	 * EXTRA_FILENAME, EXTRA_STATUS and EXTRA_PLAYLIST_ID appear in outgoing broadcasts; the age,
	 * resource-id and save-after-expanding keys are only read from request intents.
	 */
	public static final String EXTRA_FILENAME = "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.fennora.faridlatrach.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * This private preferences file keeps only the last status under PREF_STATUS; it outlives the
	 * service instance, so getStatus still answers after the service has stopped.
	 */
	private static final String PREFERENCES_NAME = "com.fennora.faridlatrach.Audio123734.PlaylistManager";

	private static final String PREF_STATUS = "STATUS";

	// ----------------------------------------------------------------------------
	// -----                        Static members                          -----
	// ----------------------------------------------------------------------------

	// The current processed playlist.
	private static Playlist currentPlaylist;

	// ----------------------------------------------------------------------------
	// -----                        Static methods                          -----
	// ----------------------------------------------------------------------------

	static Playlist getCurrentPlaylist() {
		// Holds what the last successful LOAD or EXPAND produced, or what setCurrentPlaylist set;
		// it is null until one of these runs.
		return currentPlaylist;
	}

	/**
	 * Lets callers seed or replace the playlist that a later EXPAND starts from and a later SAVE
	 * writes.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	// ----------------------------------------------------------------------------
	// -----                     Non-static members                         -----
	// ----------------------------------------------------------------------------

	private volatile PlaylistBuilder playlistExpander;
	/**
	 * Mirrors the last value given to setStatus; broadcastError copies it into EXTRA_STATUS, and
	 * onDestroy and onStartCommand read it to leave a running save alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The store of the current load or save, replaced by each loadPlaylist and savePlaylist call;
	 * the main thread may mark it CANCELLED while the worker uses it, hence volatile.
	 */
	private volatile PlaylistStore playlistFile;
	/**
	 * Only a CANCEL in onStartCommand sets this, and this class never clears it, so once it is set
	 * every later LOAD or EXPAND handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelRequested;

	// ----------------------------------------------------------------------------
	// -----                     Constructor and Bye Bye                  -----
	// ----------------------------------------------------------------------------

	public Audio123734_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio123734_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Cancels a running or pending store unless the status is SAVING, so a save's store is never
	 * touched here, and cancels a running or pending builder in every case before teardown.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if ((playlistFile != null) && 
					(playlistFile.isRunning() || 
					 playlistFile.isPending()))
				playlistFile.state = CancelState.CANCELLED;
		}
		if (playlistExpander != null && 
				(playlistExpander.isRunning() ||
				 playlistExpander.isPending()))
			playlistExpander.cancel();
		super.onDestroy();
	}

	// ----------------------------------------------------------------------------
	// -----                     Private helper methods                 -----
	// ----------------------------------------------------------------------------

	// Loads synchronously, so it must be called from a background thread.
	// A non-positive maxAge accepts a stored playlist of any age.
	private Playlist loadPlaylist(String filename, long maxAge) {
		// Stays null for every outcome except a fresh stored playlist that was read without error.
		Playlist playlist = null;
		// Replaces any earlier store, so a CANCEL or onDestroy from now on targets this load.
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// Taken before load runs, so the time spent reading does not count toward the age.
				long currentTime = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled load returns null and leaves the status at LOADING. A failed one sets
				// ERROR_LOADING.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// Example: a timestamp of 1,000 and a currentTime of 3,601,000 give an age of
					// 3,600,000 ms, inside the one-day default of 86,400,000.
					long age = (currentTime - playlistFile.timestamp);
					// A timestamp later than now yields a negative age, which counts as stale
					// unless maxAge is zero or negative.
					if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
						playlist = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else
						setStatus(PlaylistStatus.STALE);
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	// ----------------------------------------------------------------------------
	// -----                     Status management methods                 -----
	// ----------------------------------------------------------------------------

	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		// UNKNOWN is returned when no status has been stored yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = contextWrapper.getSharedPreferences(
			PREFERENCES_NAME, MODE_PRIVATE);
		// valueOf throws IllegalArgumentException if the stored text is not the name of a
		// PlaylistStatus constant.
		if (pref != null && pref.contains(PREF_STATUS))
			status = PlaylistStatus.valueOf(pref.getString(
				PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	/**
	 * Updates the field first so that a broadcastError called right after reports the new value,
	 * then stores the name where getStatus reads it.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences pref = getSharedPreferences(
			PREFERENCES_NAME, MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString(PREF_STATUS, newStatus.name());
				// commit writes synchronously, so a getStatus call made right after this sees the
				// new value; its boolean result is ignored.
				edit.commit();
			}
		}
	}

	// ----------------------------------------------------------------------------
	// -----                Status query methods                           -----
	// ----------------------------------------------------------------------------

	static boolean isExpanding(ContextWrapper contextWrapper) {
		// Reads the stored value rather than the field, so callers need no reference to the
		// running service.
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * True while a load or an expand is in progress, judged only from the stored status.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING) ||
			(status == PlaylistStatus.EXPANDING);
	}

	/**
	 * The same stored-status check, for saving or expanding.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) ||
			(status == PlaylistStatus.EXPANDING);
	}

	// ----------------------------------------------------------------------------
	// -----                     IntentService methods                     -----
	// ----------------------------------------------------------------------------

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null or empty file name, or an IOException from save all fall through
		// to ERROR_SAVING and an error broadcast.
		if (playlist != null && 
				filename != null &&
				!"".equals(filename)) {
			// Set before the store exists, so a CANCEL or onDestroy arriving from now on leaves
			// the save alone.
			setStatus(PlaylistStatus.SAVING);
			
			 playlistFile = new PlaylistStore(playlist);
			if (playlistFile == null)
				return;
			try {
				// Stores synchronously.
				playlistFile.save(this, filename);
				// The PLAYLIST_SAVED broadcast names only the file, not the playlist.
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Also reached after a failed save, because the catch block does not return.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Callers must set the status first, since the broadcast copies the current status field; a
	 * null file name or id is left out of the intent.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_MANAGER_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Runs on the worker thread, one intent at a time in arrival order, so a LOAD queued ahead of
	 * an EXPAND finishes first and supplies the EXPAND's source playlist.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// Stored before the file name is checked, so isLoadingOrExpanding reports true from
			// the start of the request.
			setStatus(PlaylistStatus.LOADING);
			final String fileName = intent
					.getStringExtra(EXTRA_FILENAME);
			// A missing extra defaults to ONE_DAY_MILLISECS, 86,400,000 ms; zero or a negative
			// value turns the age check off.
			final long maxAgeMillis = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS,
					ONE_DAY_MILLISECS);
			if (fileName == null || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
			} else {
				// Blocks until the whole playlist is loaded.
				final Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
				// Cancellation can be signalled by the flag, the store or the builder, and any one
				// of them routes the request to the cancelled branch.
				if (!cancelRequested &&
						!((playlistFile != null) && playlistFile.isCancelled()) &&
						!((playlistExpander != null) && playlistExpander.isCancelled())) {
					if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so that a receiver calling
							// getCurrentPlaylist gets the new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// Reached when loadPlaylist returned null and nothing was cancelled.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// A cancelled load always ends with an error broadcast,
					// whether or not a playlist was read.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			// Stored first so isExpanding is true even when there is no source playlist to expand.
			setStatus(PlaylistStatus.EXPANDING);
			// Read once, so a setCurrentPlaylist call from another thread cannot swap the source
			// partway through the request.
			final Playlist sourcePlaylist = currentPlaylist;
			if (sourcePlaylist != null) {
				final String playlistId = sourcePlaylist.getId();
				// Each resource id defaults to 0 when its extra is absent, and 0 names no resource
				// for getStringArray, so callers supply all four ids.
				final int playlistFilesResId = intent.getIntExtra(
					EXTRA_FILES_RES_ID, 0);
				final int playlistTitlesResId = intent.getIntExtra(
					EXTRA_TITLES_RES_ID, 0);
				final int playlistDescriptionsResId = intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int playlistTrackTypesResId = intent.getIntExtra(
					EXTRA_TRACK_TYPES_RES_ID, 0);
				final String fileName = intent
						.getStringExtra(EXTRA_FILENAME);
				// A missing file name still passes this test; savePlaylist is then called with
				// null and reports ERROR_SAVING.
				final boolean saveAfterExpanding = ((!"".equals(fileName)) && 
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
								false));
				final Playlist playlist;
				// Checked before building, so a cancel that arrived while this intent waited in
				// the queue skips the resource reads.
				if (cancelRequested) {
					playlist = null;
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.getId());
					return;
				} else if (sourcePlaylist != null) {
					final Resources resources = getResources();
					if (resources != null) {
						// The builder starts from the source's id and name and is kept in a field
						// so onStartCommand and onDestroy can cancel it.
						playlistExpander = new PlaylistBuilder(
								sourcePlaylist.getId(),
								sourcePlaylist.getName());
						if (playlistExpander != null) {
							final String[] files = resources.getStringArray(
									playlistFilesResId);
							final String[] titles = resources.getStringArray(
									playlistTitlesResId);
							final String[] descriptions = resources.getStringArray(
									playlistDescriptionsResId);
							final String[] trackTypes = resources.getStringArray(
									playlistTrackTypesResId);
							// Carries over the source's description, then adds entries from
							// the four arrays.
							playlist = playlistExpander
									.setDescription(sourcePlaylist.getDescription())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
				} else {
					playlist = null;
				}
				// Checked again after build because a CANCEL may arrive while tracks are being
				// added; cancellation takes precedence over a built playlist.
				if (cancelRequested || (playlistExpander != null) &&
						playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before broadcasting so receivers of PLAYLIST_EXPANDED read the
						// expanded playlist through getCurrentPlaylist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
								playlist.getId());
						sendBroadcast(broadcastIntent);
					}
					// The save runs in this same worker call after the broadcast, so receivers get
					// PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
					if (saveAfterExpanding)
						savePlaylist(playlist, fileName);
				} else {
					// Reached when no resources or no builder were available and so no playlist
					// was built.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				// With no source playlist the error is sent with neither a file name nor an id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action)) {
			// Saves currentPlaylist as it stands; if nothing has been loaded, expanded or set,
			// this ends in ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist,
				intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand.
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent, so a
	 * CANCEL can reach work already under way on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Cancels whatever load or expand is running; onHandleIntent
				// then reports it with an error broadcast.
				cancelRequested = true;
				// A store is left alone while the status is SAVING, so a cancel does not interrupt
				// a save.
				if ((status != PlaylistStatus.SAVING) && (playlistFile != null))
					playlistFile
							.state = CancelState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				// stopSelf asks the service to stop; onDestroy then cancels any store or builder
				// still running or pending.
				stopSelf();
			}
		}
		// The superclass call queues every intent, CANCEL included, for onHandleIntent, where
		// CANCEL has no further effect.
		return super.onStartCommand(intent, flags, startId);
	}
}

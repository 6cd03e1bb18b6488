package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles LOAD, EXPAND, SAVE and CANCEL intents one at a time on a worker thread, in arrival
 * order, while lifecycle callbacks run on the main thread. Results go out as broadcasts, and the
 * last status is persisted in shared preferences under a name specific to this class.
 */
public class Audio123834_PlaylistManager extends IntentService {

	private static Playlist currentPlaylist; // NOTICE THAT IF THE APP GETS DESTROYED, THIS WILL BECOME NULL AGAIN !!!!

	/**
	 * These volatile fields are written on one thread and read on the other, so a cancel from
	 * onStartCommand or onDestroy reaches the running load or expand.
	 */
	private volatile PlaylistStore playlistFile;

	private volatile PlaylistBuilder playlistExpander;

	private volatile boolean cancelled;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;




	static Playlist getCurrentPlaylist() {
		return currentPlaylist;  
	}


	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio123834_PlaylistManager.currentPlaylist = currentPlaylist;
	}


	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.fennora.faridlatrach.Audio123834.PlaylistManager", 0);
		// valueOf accepts only exact enum constant names, which is what setStatus writes. The
		// preferences name must match the one in setStatus, and with nothing stored the result is
		// UNKNOWN.
		if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
			status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}


	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}


	/**
	 * Loading and expanding both replace the current playlist when they succeed.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}


	/**
	 * EXPANDING counts here because an expand with SAVE_AFTER_EXPANDING goes on to write the file.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	// Constructor
	public Audio123834_PlaylistManager() {
		super("Audio123834_PlaylistManager");
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public void onDestroy() {
		// Cancel unfinished work unless a save is in progress
		if (status != PlaylistStatus.SAVING && playlistFile != null) {
			if (playlistFile.isPending() || playlistFile.isRunning()) {
				playlistFile.state = CancelState.CANCELLED;
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}


	// Cancellation is handled here, since onHandleIntent only sees it after the queued intents
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.fennora.faridlatrach.Audio123834.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// Set on the main thread before the CANCEL intent is queued, so a LOAD or EXPAND
			// already running on the worker thread sees it at its next check instead of after the
			// queue drains.
			cancelled = true;
			if (playlistFile != null && status != PlaylistStatus.SAVING) {
				playlistFile.state = CancelState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;

		final String action = intent.getAction();
		if ("com.fennora.faridlatrach.Audio123834.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String fileName = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
			// Defaults to one day
			final long maxAge = intent.getLongExtra("com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
			// Validate arguments
			if (fileName == null || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
				return;
			}
			// Returns null for a stale, missing, unreadable, failed or cancelled read.
			Playlist p = loadPlaylist(fileName, maxAge); // Also sets the status
			// A cancel wins over the result: even a fresh playlist is dropped and currentPlaylist
			// is left unchanged.
			if (cancelled || (playlistFile != null && playlistFile.isCancelled() ||
					(playlistExpander != null && playlistExpander.isCancelled()))) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileName, null);
				return;
			}
			if (p != null) {
				Intent broadcastIntent = null;
				if (p != null) {
					broadcastIntent = new Intent();
					broadcastIntent.setAction("com.fennora.faridlatrach.Audio123834.PlaylistManager.broadcast.PLAYLIST_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Keep it as the current playlist
					currentPlaylist = p;
					broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", fileName);
					// Broadcast it
					sendBroadcast(broadcastIntent);
				}
			} else {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.fennora.faridlatrach.Audio123834.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Receivers tell the reasons apart by this STATUS extra: STALE, NOT_FOUND or
					// ERROR_LOADING.
					broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(broadcastIntent);
				}
			}
		else if ("com.fennora.faridlatrach.Audio123834.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Read once from the static field, so the whole expansion works on the same playlist
			// even if the field changes meanwhile.
			final Playlist playlist = currentPlaylist;
			final String playlistID;
			Playlist expandedPlaylist;
			if (playlist != null) {
				playlistID = playlist.getId();
				// Get resource IDs of the 4 track string arrays
				final int filesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID", 0);
				// All four IDs are needed. 0 is never a valid resource ID, and getStringArray
				// throws Resources.NotFoundException for it.
				final int titlesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResId = intent.getIntExtra("com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				// Get optional filename
				final String fileName = intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME");
				// A missing FILENAME passes this check; savePlaylist then rejects the null name
				// with ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				if (!cancelled) {
					expandedPlaylist = null;
					// Expand the current playlist with the 4 track string arrays
					Resources resources = getResources();
					if (resources != null && playlist != null) {
						playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName());
						if (playlistExpander != null) {
							if (cancelled) playlistExpander.cancel();
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							expandedPlaylist = playlistExpander
									.setDescription(playlist.getDescription())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
						}
					}
				} else {
					expandedPlaylist = null;
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					return;
				}
				// A cancel that lands during build() marks the expander cancelled; the result is
				// then discarded before it can replace currentPlaylist.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistID);
					return;
				}
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					Intent broadcastIntent = null;
					if (expandedPlaylist != null) {
						broadcastIntent = new Intent();
						broadcastIntent.setAction("com.fennora.faridlatrach.Audio123834.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Keep the expanded playlist as the current one
						currentPlaylist = expandedPlaylist;
						broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
						// Broadcast it
						sendBroadcast(broadcastIntent);
					}
					// Save it if requested
					if (saveAfterExpanding) {
						// Status moves EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
						// PLAYLIST_EXPANDED has already gone out whatever the save outcome.
						savePlaylist(expandedPlaylist, fileName);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		}
		else if ("com.fennora.faridlatrach.Audio123834.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves currentPlaylist as it stands when this intent is reached, so any LOAD or
			// EXPAND queued earlier is already reflected.
			savePlaylist(currentPlaylist, intent.getStringExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME"));
		} else if ("com.fennora.faridlatrach.Audio123834.PlaylistManager.action.CANCEL".equals(action)) {
			// Handled in onStartCommand()
		}
	}


	private Playlist loadPlaylist(final String fileName, final long maxAge) {
		Playlist result;
		long currentTime, fileTime, fileAge;
		currentTime = 0;
		fileAge = 0;
		result = null;
		playlistFile = new PlaylistStore();
		if (playlistFile == null) return result;
		try {

			// Get current time in milliseconds
			currentTime = System.currentTimeMillis();
			// Read playlist from disk
			playlistFile.load(this, fileName);
			// A failed read sets ERROR_LOADING; a cancelled one sets no status here.
			if (playlistFile.isFailed() && !playlistFile.isCancelled()) setStatus(PlaylistStatus.ERROR_LOADING);
			if (playlistFile.isCancelled() || playlistFile.isFailed()) return result;
			// currentTime was taken before the read, so the age is measured from when reading
			// began and a slow read does not add to it.
			fileTime = playlistFile.timestamp;

			// Get file age in milliseconds
			fileAge = currentTime - fileTime;

			// 86400000 ms is 24 × 3600 × 1000. With that default, a file written 25 hours ago has
			// fileAge 90000000 and is STALE. A maxAge of 0 or less skips the age check entirely.
			if (maxAge > 0L && (fileAge < 0L || fileAge > maxAge)) {
				setStatus(PlaylistStatus.STALE); // Playlist file is too old or its last modified date is in the future
			} else {
				result = playlistFile.readPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			}
		}
		catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return result;
	}


	private void savePlaylist(Playlist playlistToSave, final String fileName) {
		// Validate arguments
		if (playlistToSave == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Save current playlist from object to entity
		playlistFile = new PlaylistStore(playlistToSave);
		if (playlistFile == null) return;
		// Save playlist entity to disk
		try {
			// Only a write that returns without IOException leads to SAVED and PLAYLIST_SAVED; an
			// IOException falls through to ERROR_SAVING.
			playlistFile.save(this, fileName);
			// After all this was success, set status to saved
			setStatus(PlaylistStatus.SAVED);
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.fennora.faridlatrach.Audio123834.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", fileName);
			sendBroadcast(broadcastIntent);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);

	}


	/**
	 * Sets the field first because broadcastError reads status, so callers set the status before
	 * broadcasting an error. commit() writes synchronously, so getStatus from another component
	 * sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// Persist the status so it can be read with getStatus()
		SharedPreferences sharedPreferences = getSharedPreferences("com.fennora.faridlatrach.Audio123834.PlaylistManager", 0);
		SharedPreferences.Editor sharedPreferencesEditor;
		if (sharedPreferences != null) {
			sharedPreferencesEditor = sharedPreferences.edit();
			if (sharedPreferencesEditor != null) {
				sharedPreferencesEditor.putString("STATUS", newStatus.name());
				sharedPreferencesEditor.commit();
			}
		}
	}


	/**
	 * Both extras are optional and added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.fennora.faridlatrach.Audio123834.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.FILENAME", fileName);
		if (playlistID != null) broadcastIntent.putExtra("com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID", playlistID);

		sendBroadcast(broadcastIntent);
	}
	}

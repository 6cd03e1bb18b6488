package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for managing Playlists in a worker thread. 
 * It uses a {@link PlaylistStore} for loading and saving Playlists and a
 * {@link PlaylistBuilder} to expand Playlists by adding more Tracks.
 * @see PlaylistStore
 * @see PlaylistBuilder
 * @see Playlist
 */
public class Audio123698_PlaylistManager extends IntentService {
	
	// Stored PlaylistManager status
	private static final String PLAYLIST_MANAGER_PREFS = "com.fennora.faridlatrach.Audio123698.PlaylistManager";
	/**
	 * The status is kept in SharedPreferences so the static readers below can query it without a
	 * service instance. Only setStatus writes this key, and always as an enum constant name.
	 */
	private static final String PLAYLIST_STATUS = "STATUS";
	
	// IntentService
	private static final String PACKAGE = "com.fennora.faridlatrach.Audio123698";
	private static final String BROADCAST_CATEGORY = "android.intent.category.DEFAULT";
	private static final String REQUEST_ACTION_NAME_LOAD = "PlaylistManager.action.LOAD";
	/**
	 * Each action is the package prefix plus a name, for example
	 * "com.fennora.faridlatrach.Audio123698.PlaylistManager.action.LOAD". Any other string falls
	 * through to the unknown-action branch.
	 */
	private static final String REQUEST_ACTION_LOAD = PACKAGE + '.' + REQUEST_ACTION_NAME_LOAD;
	/**
	 * The same key carries the filename in requests and in the SAVED, NOT_LOADED, LOADED and ERROR
	 * broadcasts.
	 */
	private static final String REQUEST_EXTRA_FILENAME = "com.fennora.faridlatrach.PlaylistManager.extra.FILENAME";
	private static final String REQUEST_ACTION_NAME_EXPAND = "PlaylistManager.action.EXPAND";
	private static final String REQUEST_ACTION_EXPAND = PACKAGE + '.' + REQUEST_ACTION_NAME_EXPAND;
	private static final String REQUEST_ACTION_NAME_SAVE = "PlaylistManager.action.SAVE";
	private static final String REQUEST_ACTION_SAVE = PACKAGE + '.' + REQUEST_ACTION_NAME_SAVE;
	private static final String REQUEST_ACTION_NAME_CANCEL = "PlaylistManager.action.CANCEL";
	private static final String REQUEST_ACTION_CANCEL = PACKAGE + '.' + REQUEST_ACTION_NAME_CANCEL;
	private static final String REQUEST_EXTRA_MAX_AGE_MILLISECS = "com.fennora.faridlatrach.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String REQUEST_EXTRA_SAVE_AFTER_EXPANDING = "com.fennora.faridlatrach.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String REQUEST_EXTRA_FILES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.FILES_RES_ID";
	private static final String REQUEST_EXTRA_TITLES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TITLES_RES_ID";
	private static final String REQUEST_EXTRA_DESCRIPTIONS_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String REQUEST_EXTRA_TRACK_TYPES_RES_ID = "com.fennora.faridlatrach.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String BROADCAST_ACTION_NAME_LOADED = "PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_ACTION_LOADED = PACKAGE + '.' + BROADCAST_ACTION_NAME_LOADED;
	private static final String BROADCAST_ACTION_NAME_EXPANDED = "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ACTION_EXPANDED = PACKAGE + '.' + BROADCAST_ACTION_NAME_EXPANDED;
	private static final String BROADCAST_EXTRA_PLAYLIST_ID = "com.fennora.faridlatrach.PlaylistManager.extra.PLAYLIST_ID";
	private static final String BROADCAST_ACTION_NAME_SAVED = "PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ACTION_SAVED = PACKAGE + '.' + BROADCAST_ACTION_NAME_SAVED;
	private static final String BROADCAST_ACTION_NAME_NOT_LOADED = "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ACTION_NOT_LOADED = PACKAGE + '.' + BROADCAST_ACTION_NAME_NOT_LOADED;
	private static final String BROADCAST_ACTION_NAME_ERROR = "PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_ACTION_ERROR = PACKAGE + '.' + BROADCAST_ACTION_NAME_ERROR;
	private static final String BROADCAST_EXTRA_STATUS = "com.fennora.faridlatrach.PlaylistManager.extra.STATUS";
	
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms. It is used only when a LOAD request has no max-age
	 * extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L; // 24 hours

	/**
	 * Only setCurrentPlaylist and a successful LOAD or EXPAND replace it. Failed or cancelled
	 * requests leave it unchanged.
	 */
	private static Playlist currentPlaylist = null; // shared between all instances
	// PlaylistManager service state
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These are replaced on the worker thread in onHandleIntent and read on the main thread in
	 * onStartCommand and onDestroy to cancel running work.
	 */
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStore fileStore;
	// Cancelled playlist loading or expansion:
	private volatile boolean cancelled;
	
	/**
	 * Returns the currently loaded Playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the PlaylistManager service status
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
        
    	// UNKNOWN is returned until setStatus has stored a value.
    	PlaylistStatus returnValue = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (preferences != null && preferences.contains(PLAYLIST_STATUS)) {
			// Enum.valueOf throws for a name that is not a constant, so renaming a PlaylistStatus
			// constant breaks reading a status stored under the old name.
			returnValue = PlaylistStatus.valueOf(PlaylistStatus.class, preferences.getString(PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return returnValue;
	}
	
	// Explicitly set the current Playlist (bypasses the PlaylistManager)
	static void setCurrentPlaylist(Playlist playlist) {
		
		currentPlaylist = playlist;
	}
	
	/**
	 * Loads a Playlist from local storage, checking its age
	 * @param playlistFileName - the name of the Playlist file
	 * @param maxAgeMilliSecs - number of milliseconds cut-off for freshness
	 * @return the loaded Playlist or null if it could not be loaded within maxAge
	 */
	private Playlist loadPlaylist(String playlistFileName, long maxAgeMilliSecs) {
		
		Playlist returnValue = null;
		// The store is held in a field so a CANCEL handled in onStartCommand can mark it cancelled
		// while open or read is running.
		fileStore = new PlaylistStore();
		if (fileStore != null) {
			// FileNotFoundException extends IOException, so its catch must stay first or a missing
			// file would report ERROR_LOADING instead of NOT_FOUND.
			try {
				// The time is taken before open, so time spent opening does not add to the age.
				long now = System.currentTimeMillis();
				fileStore.load(this, playlistFileName);
				// For a cancelled store no status is set here, so the caller's LOADING remains and
				// null is returned. A failed store sets ERROR_LOADING.
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					long age = (now - fileStore.timestamp);
					// A maximum of zero or less disables the check. A negative age (timestamp
					// after now) counts as stale. Example: with a maximum of 86,400,000 and a file
					// written 90,000,000 ms ago, the status is STALE and null is returned.
					if (maxAgeMilliSecs <= 0L || (age >= 0L && age <= maxAgeMilliSecs)) {
						// Either maxAgeMilliSecs is zero (don't care) or the age is in range,
						// so load the Playlist
						returnValue = fileStore.readPlaylist(this);
						// FRESH is set only after readPlaylist returns. If it throws IOException,
						// the status becomes ERROR_LOADING.
						setStatus(PlaylistStatus.FRESH);
					} else {
						// Don't load it
						setStatus(PlaylistStatus.STALE);
					}
				} else if (fileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// We can anticipate this possibility, so no need for a stack trace
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return returnValue;
	}
	
	/**
	 * A null playlist or a null or empty name gives ERROR_SAVING and an error broadcast. While the
	 * write runs the status is SAVING, and onDestroy does not cancel a store in that state.
	 */
	private void savePlaylist(Playlist playlist, String playlistFileName) {
		
		// Invoked after a Playlist has been expanded, or to resave a previously saved Playlist
		// (perhaps an older/fresher version)
		if (playlist == null || playlistFileName == null || "".equals(playlistFileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFileName, null /* playlist */);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the field lets a CANCEL reach the store that is doing this write.
			fileStore = new PlaylistStore(playlist);
			if (fileStore != null) {
				try {
					fileStore.save(this, playlistFileName);
					setStatus(PlaylistStatus.SAVED);
					// currentPlaylist is not updated in this case
					// Broadcast the result:
					Intent intent = new Intent();
					intent.setAction(BROADCAST_ACTION_SAVED);
					intent.addCategory(BROADCAST_CATEGORY);
					intent.putExtra(REQUEST_EXTRA_FILENAME, playlistFileName);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
					// Broadcast the error
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(playlistFileName, null /* playlist */);
				}
			}
		}
	}
	
	// Set the PlaylistManager service status
	private void setStatus(PlaylistStatus s) {
	
		// The field must be assigned before any broadcastError call, because that method reads it
		// for the STATUS extra.
		status = s;
		SharedPreferences preferences = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_STATUS, s.name());
				// commit() writes synchronously, so a getStatus call made right after sees the
				// new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra is always present. The filename and ID are added only when non-null, so
	 * receivers must treat both as optional.
	 */
	private void broadcastError(String playlistFileName, String playlistId) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_ERROR);
		intent.addCategory(BROADCAST_CATEGORY);
		intent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
		if (playlistFileName != null) {
			intent.putExtra(REQUEST_EXTRA_FILENAME, playlistFileName);
		}
		if (playlistId != null) {
			intent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
	
	// Convenience methods:
	static boolean isExpanding(ContextWrapper context) {
		
		// These read the persisted status. They report the last status written, not whether the
		// service is running.
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus s = getStatus(context);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus s = getStatus(context);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Creates an IntentService. Invoked by the system when the service is first created.
	 */
	public Audio123698_PlaylistManager() {
		
		// IntentService uses this name for its worker thread.
		super(Audio123698_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		
	    super.onCreate();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// This runs on the main thread while onHandleIntent may be busy on the worker thread, so
		// cancellation is signalled directly rather than by queuing.
		if (intent != null && REQUEST_ACTION_CANCEL.equals(intent.getAction())) {
			
			// Once set, the flag stays true for this instance, so any LOAD or EXPAND it handles
			// afterwards ends as cancelled.
			cancelled = true;
			if (fileStore != null && status != PlaylistStatus.SAVING) {
				fileStore.state = CancelState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
            }
            this.stopSelf();
		}
		
	    // The CANCEL intent is still queued, and onHandleIntent does nothing with it.
	    return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		
		// The store is left alone while the status is SAVING, so a write in progress is not
		// cancelled.
		if (status != PlaylistStatus.SAVING &&
				fileStore != null &&
				(fileStore.isPending() || fileStore.isRunning())) {
			
			// destroyed while the store was busy
			fileStore.state = CancelState.CANCELLED;
		}
		if (expander != null &&
				(expander.isPending() || expander.isRunning())) {
			
			// destroyed while expanding
			expander.cancel();
		}
		super.onDestroy();
	}
	
	// Worker thread processes incoming messages one by one:
	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

        boolean saveAfterExpanding = false;
		if (intent != null) {
        	final String action = intent.getAction();
			if (REQUEST_ACTION_LOAD.equals(action)) {
				// LOADING is persisted first, so isLoadingOrExpanding returns true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
				// Load the Playlist file into shared data in the background
				String playlistFileName = intent.getStringExtra(REQUEST_EXTRA_FILENAME);
				long maxAgeMilliSecs = intent.getLongExtra(REQUEST_EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (playlistFileName == null || "".equals(playlistFileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFileName, null /* playlist */);
				} else {
					Playlist playlist = loadPlaylist(playlistFileName, maxAgeMilliSecs);
					// Cancellation takes precedence even when a playlist was read. That playlist
					// is discarded and currentPlaylist stays unchanged.
					if (cancelled || // flag set by onStartCommand()
							(fileStore != null && fileStore.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						// Broadcast the cancellation
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFileName, null /* playlist */);
					} else {
						if (playlist == null) {
							// Broadcast the failure (note this isn't an error :)
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_ACTION_NOT_LOADED);
							broadcast.addCategory(BROADCAST_CATEGORY);
							// This carries the status left by loadPlaylist, such as STALE or
							// NOT_FOUND, so receivers can tell why nothing was loaded.
							broadcast.putExtra(BROADCAST_EXTRA_STATUS, status.name());
							broadcast.putExtra(REQUEST_EXTRA_FILENAME, playlistFileName);
							sendBroadcast(broadcast);
						} else {
							if (playlist != null) {
								// Broadcast the result
								Intent broadcast = new Intent();
								// currentPlaylist is assigned before sendBroadcast, so receivers
								// calling getCurrentPlaylist see the new playlist.
								broadcast.setAction(BROADCAST_ACTION_LOADED);
								broadcast.addCategory(BROADCAST_CATEGORY);
								// Load it into the model
								currentPlaylist = playlist;
								// Let the following components know:
								broadcast.putExtra(REQUEST_EXTRA_FILENAME, playlistFileName); // to register the loaded Playlist's filename
								// (don't include the Playlist ID here)
								sendBroadcast(broadcast);
							}
						}
					}
				}
			} else {
				if (REQUEST_ACTION_EXPAND.equals(action)) {
					// EXPANDING is persisted before any work, so isExpanding returns true while
					// the build runs.
					setStatus(PlaylistStatus.EXPANDING);
					// Handle the playlist BUILD action
					// Note: currentPlaylist could have been set with a pre-defined Playlist:
					Playlist existingPlaylist = currentPlaylist;
					if (existingPlaylist != null) {
						// The ID is captured up front so cancellation and failure broadcasts carry
						// it even when no expanded playlist exists.
						final String currentPlaylistId = existingPlaylist.getId();
						// All four resource IDs are required. An absent extra gives 0, which
						// matches no resource, and getStringArray then throws
						// Resources.NotFoundException.
						int filesId = intent.getIntExtra(REQUEST_EXTRA_FILES_RES_ID, 0);
						int titlesId = intent.getIntExtra(REQUEST_EXTRA_TITLES_RES_ID, 0);
						int descriptionsId = intent.getIntExtra(REQUEST_EXTRA_DESCRIPTIONS_RES_ID, 0);
						int trackTypesId = intent.getIntExtra(REQUEST_EXTRA_TRACK_TYPES_RES_ID, 0);
						String playlistFileName = intent.getStringExtra(REQUEST_EXTRA_FILENAME);
						// A null filename passes this test. With the flag set, the save step then
						// ends in ERROR_SAVING after the EXPANDED broadcast.
						if (!"".equals(playlistFileName)) {
							saveAfterExpanding = intent.getBooleanExtra(REQUEST_EXTRA_SAVE_AFTER_EXPANDING, false);
						}
						Playlist playlist = null;
						boolean cancelledBeforeExpanding = cancelled;
						if (cancelledBeforeExpanding) { // flag set by onStartCommand()
							// Don't bother expanding the Playlist, just broadcast the cancellation
							playlist = null;
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							// Broadcast the error
							broadcastError(null /* playlistFileName */, existingPlaylist.getId());
						} else {
							if (existingPlaylist != null) {
								Resources resources = getResources();
								if (resources != null) {
		                    		// The builder is stored in the field before building so
		                    		// onStartCommand and onDestroy can cancel it mid-build.
		                    		expander = new PlaylistBuilder(existingPlaylist.getId(), existingPlaylist.getName());
		                    		if (expander != null) {
										if (cancelled) {
											expander.cancel();
										}
										String[] files = resources.getStringArray(filesId);
										String[] titles = resources.getStringArray(titlesId);
										String[] descriptions = resources.getStringArray(descriptionsId);
										String[] trackTypes = resources.getStringArray(trackTypesId);
										// The tracks come from the four arrays.
										playlist = expander.
												addTracks(files, titles, descriptions, trackTypes).
												build();
		                    		} // expander could not be instantiated
								} // resources could not be loaded
							}
						}
						// This is checked before the null test so a cancelled build reports
						// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
						if (cancelledBeforeExpanding) {
							// Cancellation was already broadcast above
						} else if (expander != null && expander.isCancelled()) {
							// Expansion was cancelled
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							// Broadcast the error
							broadcastError(null /* playlistFileName */, currentPlaylistId);
						} else {
							if (playlist == null) {
								// Somehow expansion failed
								setStatus(PlaylistStatus.ERROR_EXPANDING);
								// Broadcast the error
								broadcastError(null /* playlistFileName */, currentPlaylistId);
							} else {
								setStatus(PlaylistStatus.EXPANDED);
								if (playlist != null) {
									// Broadcast the result
									Intent broadcast = new Intent();
									broadcast.setAction(BROADCAST_ACTION_EXPANDED);
									broadcast.addCategory(BROADCAST_CATEGORY);
									// Load it into the model
									currentPlaylist = playlist;
									// Include the Playlist ID so that following components
									// can check they care about the Playlist before handling
									// the broadcast:
									broadcast.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlist.getId());
									// EXPANDED goes out before the save, so receivers get it ahead
									// of the SAVED or ERROR broadcast.
									sendBroadcast(broadcast);
									// Depending on the optional parameter, save it as well:
									if (saveAfterExpanding) {
										// Save and broadcast the result:
										savePlaylist(playlist, playlistFileName);
									}
								}
							}
						}
					} else {
						// Currently loaded Playlist was unspecified
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						// Broadcast the error
						broadcastError(null /* playlistFileName */, null /* playlist ID */);
					}
				} else {
					if (REQUEST_ACTION_SAVE.equals(action)) {
						// savePlaylist sets SAVING again. A null currentPlaylist or a missing
						// filename ends in ERROR_SAVING.
						setStatus(PlaylistStatus.SAVING);
						savePlaylist(currentPlaylist, intent.getStringExtra(REQUEST_EXTRA_FILENAME));
					} else {
						if (REQUEST_ACTION_CANCEL.equals(action)) {
		                	// CANCEL is acted on in onStartCommand, so nothing remains to do here.
		                	;
						} else {
							// Unknown PlaylistManager ACTION
			            }
					}
				}
			}
		}
	}
}

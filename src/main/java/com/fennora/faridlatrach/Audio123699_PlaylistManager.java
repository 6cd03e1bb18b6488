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
public class Audio123699_PlaylistManager extends IntentService {
	
	// Stored PlaylistManager status
	private static final String PLAYLIST_MANAGER_PREFS = "com.fennora.faridlatrach.Audio123699.PlaylistManager";
	/**
	 * The status is persisted under a preferences name distinct from the Audio123698 class, so
	 * each service keeps its own status. Only setStatus writes this key, always as an enum name.
	 */
	private static final String PLAYLIST_STATUS = "STATUS";
	
	// IntentService
	private static final String PACKAGE = "com.fennora.faridlatrach.Audio123699";
	private static final String BROADCAST_CATEGORY = "android.intent.category.DEFAULT";
	private static final String REQUEST_ACTION_NAME_LOAD = "PlaylistManager.action.LOAD";
	/**
	 * Actions combine the package prefix with a name, for example
	 * "com.fennora.faridlatrach.Audio123699.PlaylistManager.action.LOAD". These strings are distinct
	 * from the Audio123698 class's actions.
	 */
	private static final String REQUEST_ACTION_LOAD = PACKAGE + '.' + REQUEST_ACTION_NAME_LOAD;
	/**
	 * This key names the file in requests and in the SAVED, NOT_LOADED, LOADED and ERROR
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
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, used only when a LOAD request omits the max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L; // 24 hours

	/**
	 * Only setCurrentPlaylist and a successful LOAD or EXPAND assign this. A failed or cancelled
	 * request keeps the previous value.
	 */
	private static Playlist currentPlaylist = null; // shared between all instances
	// PlaylistManager service state
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These fields are written on the worker thread and read on the main thread by onStartCommand
	 * and onDestroy, which cancel through them.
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
        
    	// Until setStatus has stored a value, UNKNOWN is returned.
    	PlaylistStatus returnValue = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (preferences != null && preferences.contains(PLAYLIST_STATUS)) {
			// Enum.valueOf throws for a stored name that is not a constant, so a renamed constant
			// breaks previously stored status.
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
		// The field, rather than a local, lets onStartCommand cancel this store during open or
		// read.
		fileStore = new PlaylistStore();
		if (fileStore != null) {
			// The FileNotFoundException catch must precede the IOException catch, since it is a
			// subclass. Otherwise a missing file would be reported as ERROR_LOADING.
			try {
				// Measured before open, so opening time is excluded from the age.
				long now = System.currentTimeMillis();
				fileStore.load(this, playlistFileName);
				// A cancelled store sets no status here, leaving LOADING from the caller, and
				// null is returned. A failed store sets ERROR_LOADING.
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					long age = (now - fileStore.timestamp);
					// Zero or a negative maximum means any age is accepted. A timestamp later than
					// now gives a negative age and counts as stale. Example: a maximum of
					// 86,400,000 with a file 100,000,000 ms old gives STALE.
					if (maxAgeMilliSecs <= 0L || (age >= 0L && age <= maxAgeMilliSecs)) {
						// Either maxAgeMilliSecs is zero (don't care) or the age is in range,
						// so load the Playlist
						returnValue = fileStore.readPlaylist(this);
						// FRESH follows a successful read. An IOException from readPlaylist ends
						// in ERROR_LOADING instead.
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
	 * A null playlist or a null or empty name gives ERROR_SAVING plus an error broadcast. During
	 * the write the status is SAVING, which stops onDestroy from cancelling this store.
	 */
	private void savePlaylist(Playlist playlist, String playlistFileName) {
		
		// Invoked after a Playlist has been expanded, or to resave a previously saved Playlist
		// (perhaps an older/fresher version)
		if (playlist == null || playlistFileName == null || "".equals(playlistFileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFileName, null /* playlist */);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The new store replaces the field so a CANCEL can reach the writer.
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
	
		// This must be set before broadcastError, which copies the field into its STATUS extra.
		status = s;
		SharedPreferences preferences = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_STATUS, s.name());
				// commit() is synchronous, so getStatus sees the value as soon as this returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * STATUS is always included. The filename and playlist ID are included only when non-null.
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
		
		// The persisted value is the last status written, not proof that the service is running.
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
	public Audio123699_PlaylistManager() {
		
		// IntentService names its worker thread with this string.
		super(Audio123699_PlaylistManager.class.getSimpleName());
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
		
		// This runs on the main thread, possibly while the worker is inside onHandleIntent, so
		// flags are set immediately instead of waiting in the queue.
		if (intent != null && REQUEST_ACTION_CANCEL.equals(intent.getAction())) {
			
			// The flag is never reset in this instance. Later LOAD or EXPAND requests it handles
			// end as cancelled.
			cancelled = true;
			if (fileStore != null && status != PlaylistStatus.SAVING) {
				fileStore.state = CancelState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
            }
            this.stopSelf();
		}
		
	    // The CANCEL intent is still passed on, and onHandleIntent treats it as a no-op.
	    return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		
		// A store is not cancelled while the status is SAVING, so a write in progress is allowed
		// to finish.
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
				// Persisting LOADING first makes isLoadingOrExpanding true throughout the load.
				setStatus(PlaylistStatus.LOADING);
				// Load the Playlist file into shared data in the background
				String playlistFileName = intent.getStringExtra(REQUEST_EXTRA_FILENAME);
				// Without the extra, the 24-hour default applies. Pass 0 or less to accept any
				// age.
				long maxAgeMilliSecs = intent.getLongExtra(REQUEST_EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (playlistFileName == null || "".equals(playlistFileName)) {
			    	// Broadcast the error
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFileName, null /* playlist */);
				} else {
					Playlist playlist = loadPlaylist(playlistFileName, maxAgeMilliSecs);
					// Cancellation overrides a successful read. The playlist is dropped and
					// currentPlaylist is not touched.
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
							// This reports the status loadPlaylist left, such as STALE or
							// NOT_FOUND.
							broadcast.putExtra(BROADCAST_EXTRA_STATUS, status.name());
							broadcast.putExtra(REQUEST_EXTRA_FILENAME, playlistFileName);
							sendBroadcast(broadcast);
						} else {
							if (playlist != null) {
								// Broadcast the result
								Intent broadcast = new Intent();
								// currentPlaylist is set before sending, so receivers reading
								// getCurrentPlaylist get the loaded playlist.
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
					// EXPANDING is stored before the build, so isExpanding is true while it runs.
					setStatus(PlaylistStatus.EXPANDING);
					// Handle the playlist BUILD action
					// Note: currentPlaylist could have been set with a pre-defined Playlist:
					Playlist existingPlaylist = currentPlaylist;
					if (existingPlaylist != null) {
						// Captured early so CANCELLED_EXPANDING and ERROR_EXPANDING broadcasts
						// carry the ID even without a result.
						final String currentPlaylistId = existingPlaylist.getId();
						// Each of the four resource IDs must be supplied. A missing extra yields
						// 0, which names no resource, so getStringArray throws
						// Resources.NotFoundException.
						int filesId = intent.getIntExtra(REQUEST_EXTRA_FILES_RES_ID, 0);
						int titlesId = intent.getIntExtra(REQUEST_EXTRA_TITLES_RES_ID, 0);
						int descriptionsId = intent.getIntExtra(REQUEST_EXTRA_DESCRIPTIONS_RES_ID, 0);
						int trackTypesId = intent.getIntExtra(REQUEST_EXTRA_TRACK_TYPES_RES_ID, 0);
						String playlistFileName = intent.getStringExtra(REQUEST_EXTRA_FILENAME);
						// A null filename passes this check. With the flag set, saving then fails
						// with ERROR_SAVING after EXPANDED is sent.
						if (!"".equals(playlistFileName)) {
							saveAfterExpanding = intent.getBooleanExtra(REQUEST_EXTRA_SAVE_AFTER_EXPANDING, false);
						}
						Playlist playlist = null;
						if (cancelled) { // flag set by onStartCommand()
							// Don't bother expanding the Playlist, just broadcast the cancellation
							playlist = null;
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							// Broadcast the error
							broadcastError(null /* playlistFileName */, existingPlaylist.getId());
						} else {
							if (existingPlaylist != null) {
								Resources resources = getResources();
								if (resources != null) {
		                    		// Storing the builder in the field lets onStartCommand or
		                    		// onDestroy cancel it during the build.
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
						// The cancellation test comes first, so a cancelled build is reported as
						// CANCELLED_EXPANDING, not ERROR_EXPANDING.
						if (status == PlaylistStatus.CANCELLED_EXPANDING) {
							// The cancellation was already broadcast above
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
									// EXPANDED is sent before saving, so it always precedes the
									// SAVED or ERROR broadcast from the save.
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
						// savePlaylist sets SAVING again. If currentPlaylist is null or the
						// filename is missing, the result is ERROR_SAVING.
						setStatus(PlaylistStatus.SAVING);
						savePlaylist(currentPlaylist, intent.getStringExtra(REQUEST_EXTRA_FILENAME));
					} else {
						if (REQUEST_ACTION_CANCEL.equals(action)) {
		                	// CANCEL was already handled in onStartCommand, so nothing is left to
		                	// do here.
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
